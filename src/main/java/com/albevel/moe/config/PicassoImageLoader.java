/*
 * Adapts the gallery library's loader interface to Picasso. It loads the path as a local file,
 * shows the default drawable in the meantime, scales the image to the requested size and crops it
 * to fill that size.
 */
package com.albevel.moe.config;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.ImageLoader;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows the gallery picker's photo files through Picasso.
 */
public class PicassoImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height) {
        Picasso.with(activity)
                .load(new File(path))
                .placeholder(defaultDrawable)
                .resize(width, height)
                .centerCrop()
                .into(imageView);
    }
}
