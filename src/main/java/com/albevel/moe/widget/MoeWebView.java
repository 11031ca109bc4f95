/*
 * Passes every scroll change to an optional listener after WebView's own handling. A flag set
 * through ignoreTouchCancel decides whether ACTION_CANCEL events ever reach the WebView.
 */
package com.albevel.moe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling and, while a parent hands it a gesture
 * (ParentViewOnViewPager), ignores the cancel that the parent's intercepting sends it.
 */
public class MoeWebView extends WebView {

    public interface ScrollInterface {
        void onSChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollInterface mScrollInterface;
    /**
     * False by default, so cancels pass through until ignoreTouchCancel(true) is called.
     */
    private boolean mIgnoreTouchCancel;

    public MoeWebView(Context context) {
        super(context);
    }

    public MoeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the WebView has taken the new scroll position before the listener
        // hears of it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollInterface != null) {
            mScrollInterface.onSChanged(l, t, oldl, oldt);
        }
    }

    public void setOnCustomScroolChangeListener(ScrollInterface listener) {
        mScrollInterface = listener;
    }

    public void ignoreTouchCancel(boolean ignore) {
        mIgnoreTouchCancel = ignore;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIgnoreTouchCancel && event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Returning true marks the cancel as handled without passing it to WebView, so WebView
            // never receives the cancel for that gesture.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
