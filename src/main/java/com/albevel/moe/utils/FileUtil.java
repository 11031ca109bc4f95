/*
 * Says whether a path names an existing regular file; a null path and a directory both give false.
 */
package com.albevel.moe.utils;

import java.io.File;

public class FileUtil {

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }
}
