package cn.finalteam.galleryfinal;

// SKELETON stand-in (to be written)
public interface ImageLoader {
}
