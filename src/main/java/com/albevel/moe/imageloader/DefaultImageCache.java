/*
 * Keeps bitmaps in memory under the hash code of their string key, each held through a
 * SoftReference so the garbage collector can reclaim it under memory pressure. get drops entries
 * whose bitmap has been reclaimed, and recycle removes an entry and frees its bitmap's pixels.
 */
package com.albevel.moe.imageloader;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultImageCache implements IImageCache {
/**
 * Keys are String hash codes, so two different strings with equal hashCode share one slot.
 */
private ConcurrentHashMap<Integer, SoftReference<Bitmap>> mImageCache = new ConcurrentHashMap<Integer, SoftReference<Bitmap>>();

    @Override
    public void set(String key, Bitmap value) {
        if (key != null && value != null && mImageCache != null) {
            int hashcode = key.hashCode();
            SoftReference<Bitmap> old = mImageCache.get(hashcode);
            // A live bitmap already stored is kept; the new one goes in only when the slot is
            // empty or its bitmap was reclaimed.
            if (old == null || old.get() == null) {
                mImageCache.put(key.hashCode(),
                        new SoftReference<Bitmap>(value));
            }
        }
    }

    @Override
    public Bitmap get(String key) {
        Bitmap result = null;
        if (key != null && mImageCache != null) {
            int hashcode = key.hashCode();
            SoftReference<Bitmap> reference = mImageCache.get(hashcode);
            if (reference != null) {
                result = reference.get();
                // Reclaimed entries are removed on lookup so they stop counting in size.
                if (result == null) {
                    mImageCache.remove(hashcode);
                }
            }
        }
        return result;
    }

    public int size() {
        // Returns -1 when there is no map.
        return mImageCache == null ? -1 : mImageCache.size();
    }

    @Override
    public void clear() {
        if (mImageCache != null) {
            mImageCache.clear();
        }
    }

    @Override
    public void remove(String key) {
        if (mImageCache != null && key != null) {
            int hashcode = key.hashCode();
            if (mImageCache.containsKey(hashcode)) {
                mImageCache.remove(hashcode);
            }
        }
    }

    @Override
    public void recycle(String imgUrl) {
        // Null and empty URLs are both ignored.
        if (!TextUtils.isEmpty(imgUrl)) {
            int hashcode = imgUrl.hashCode();
            SoftReference<Bitmap> reference = mImageCache.remove(hashcode);
            if (reference != null) {
                Bitmap bitmap = reference.get();
                // After recycle the bitmap must not be drawn, so callers must drop any references
                // they still hold.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

}
