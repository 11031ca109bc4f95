package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for GalleryFinal's ImageLoader: how the picker shows a photo file, supplied by the app.
 */
public interface ImageLoader {
    /**
     * Shows the picture at path in imageView, at most width by height, with defaultDrawable
     * until it is loaded.
     */
    void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height);
}
