package cn.finalteam.galleryfinal.utils;

import java.io.File;

/**
 * Stand-in for GalleryFinal's Utils: file name helpers.
 */
public class Utils {
    /**
     * The name of the file at path, without its extension.
     */
    public static String getFileName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
