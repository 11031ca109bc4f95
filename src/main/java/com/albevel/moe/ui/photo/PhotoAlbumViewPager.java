package com.albevel.moe.ui.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

// SKELETON (issue 5): to be written
public class PhotoAlbumViewPager extends ViewPager {
    public PhotoAlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
