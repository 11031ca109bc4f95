/*
 * Bitmap cache contract keyed by string: store, look up, remove one entry, clear all, and recycle
 * by image URL.
 */
package com.albevel.moe.imageloader;

import android.graphics.Bitmap;

/**
 * Image缓存接口
 *
 */
public interface IImageCache {
    void set(String key, Bitmap pBm);

    Bitmap get(String key);

    void clear();

    void remove(String key);

    void recycle(String imgUrl);
}
