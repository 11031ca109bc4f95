/*
 * A plain ViewPager subclass with no behavior of its own; the two-argument constructor lets a
 * layout inflate it from XML.
 */
package com.albevel.moe.ui.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo album's pager: one photo a page, swiped sideways.
 */
public class PhotoAlbumViewPager extends ViewPager {
    public PhotoAlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
