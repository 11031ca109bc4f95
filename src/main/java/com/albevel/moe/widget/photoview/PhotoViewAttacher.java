/*
 * Holds the tap listener interface that PhotoView reports to; the class itself has no state.
 */
package com.albevel.moe.widget.photoview;

import android.view.View;

/**
 * Listeners of a PhotoView.
 */
public class PhotoViewAttacher {
    /**
     * Hears single taps on the photo, with where they fell in the view.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
