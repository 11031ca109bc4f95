package cn.finalteam.toolsfinal.io;

// SKELETON stand-in (to be written)
public class FilenameUtils {
    public static String getExtension(String path) { return ""; }
}
