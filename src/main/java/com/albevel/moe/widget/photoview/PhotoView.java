/*
 * Sends all of its touches to a GestureDetector and reports single taps, with their coordinates in
 * the view, to an optional OnViewTapListener.
 */
package com.albevel.moe.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A photo that tells its listener of single taps on it; drags are left to the pager around it.
 */
public class PhotoView extends ImageView {
    private final GestureDetector mTapDetector;
    private PhotoViewAttacher.OnViewTapListener mViewTapListener;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouchEvent claim the down; a view that does not claim the
                // down gets none of the gesture's later events, so no tap-up would arrive.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps that come before a listener is set are dropped.
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go only to the detector, so ImageView's own handling, click listeners included,
        // never runs.
        return mTapDetector.onTouchEvent(event);
    }
}
