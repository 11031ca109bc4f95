package cn.finalteam.galleryfinal.utils;

// SKELETON stand-in (to be written)
public class Utils {
    public static String getFileName(String path) { return path; }
}
