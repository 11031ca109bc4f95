package com.albevel.moe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// SKELETON (issue 6): to be written
public class MoeWebView extends WebView {

    public interface ScrollInterface {
        void onSChanged(int l, int t, int oldl, int oldt);
    }

    public MoeWebView(Context context) {
        super(context);
    }

    public MoeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomScroolChangeListener(ScrollInterface listener) {
    }

    public void ignoreTouchCancel(boolean ignore) {
    }
}
