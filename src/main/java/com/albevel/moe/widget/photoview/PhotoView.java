package com.albevel.moe.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// SKELETON (issue 5): to be written
public class PhotoView extends ImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
    }
}
