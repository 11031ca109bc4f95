package cn.finalteam.galleryfinal.utils;

// SKELETON stand-in (to be written)
public class BitmapUtils {
    public static void compressImage(String src, String dest, int maxWidth, int maxHeight) {}
}
