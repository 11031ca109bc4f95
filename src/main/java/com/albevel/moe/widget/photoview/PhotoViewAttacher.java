package com.albevel.moe.widget.photoview;

import android.view.View;

// SKELETON (issue 5): to be written
public class PhotoViewAttacher {
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
