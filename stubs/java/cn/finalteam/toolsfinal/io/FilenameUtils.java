package cn.finalteam.toolsfinal.io;

/**
 * Stand-in for toolsfinal's FilenameUtils (after commons-io): file name helpers.
 */
public class FilenameUtils {
    /**
     * The extension of the file name in path, without the dot; "" when it has none.
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return dot > slash ? path.substring(dot + 1) : "";
    }
}
