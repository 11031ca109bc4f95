package master.flame.danmaku.danmaku.model;

// SKELETON stand-in (to be written)
public interface IDanmakus {
}
