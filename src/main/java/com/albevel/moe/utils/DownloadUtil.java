/*
 * Maps a download URL to a fixed APK path, using the app's external files directory, or its
 * internal one when no external directory is available.
 */
package com.albevel.moe.utils;

import android.content.Context;

import com.ta.TAApplication;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadUtil {

    /**
     * Where the finished APK of a download link is kept: the download folder of the app's files,
     * named by the link's MD5. A download in progress writes to this path plus ".tmp", so the file
     * exists only once the download is complete.
     */
    public static String getCApkFileFromUrl(String url) {
        Context context = TAApplication.getApplication();
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // stands in for it.
        File dir = new File(base != null ? base : context.getFilesDir(), "download");
        try {
            // String.valueOf turns a null url into the text "null", which still hashes to a name.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            // "%032x" pads the unsigned digest to 32 hex digits, keeping the leading zeros that
            // BigInteger alone would drop.
            return new File(dir, String.format("%032x", new BigInteger(1, digest)) + ".apk").getAbsolutePath();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
