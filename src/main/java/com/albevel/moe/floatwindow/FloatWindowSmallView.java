package com.albevel.moe.floatwindow;

import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

// SKELETON (issue 7): to be written
public class FloatWindowSmallView extends LinearLayout {

    public static int windowViewWidth;

    public static int windowViewHeight;

    public FloatWindowSmallView(Context context) {
        super(context);
    }

    public void setParams(WindowManager.LayoutParams params) {
    }
}
