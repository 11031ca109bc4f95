package cn.finalteam.galleryfinal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for GalleryFinal's BitmapUtils: picture file helpers.
 */
public class BitmapUtils {
    /**
     * Writes the picture at src to dest as a JPEG, scaled down (keeping its proportions) to fit
     * maxWidth by maxHeight. Nothing is written when src is no picture.
     */
    public static void compressImage(String src, String dest, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        if (srcWidth <= 0 || srcHeight <= 0) {
            return;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / srcWidth, (float) maxHeight / srcHeight));
        // Decodes at the smallest power-of-two sample that is still no smaller than the result.
        int sample = 1;
        while (scale * sample * 2 <= 1f) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return;
        }
        int width = Math.max(1, Math.round(srcWidth * scale));
        int height = Math.max(1, Math.round(srcHeight * scale));
        if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + dest, e);
        }
    }
}
