/*
 * Lets a registered web view keep a drag gesture. After preventParentTouchEvent, this frame takes
 * the next move and hands the rest of the gesture straight to that view.
 */
package com.albevel.moe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class ParentViewOnViewPager extends FrameLayout {
	
	private MoeWebView mDispatchWebView = null;

	public ParentViewOnViewPager(Context context) {
		super(context);
	}

	public ParentViewOnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void preventParentTouchEvent(WebView webView) {
		// Throws ClassCastException unless the view is a MoeWebView.
		mDispatchWebView = (MoeWebView) webView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// Intercepting sends the child a cancel event, so the web view is told to ignore it first.
		if (ev.getAction() == MotionEvent.ACTION_MOVE && mDispatchWebView != null) {
			mDispatchWebView.ignoreTouchCancel(true);
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDispatchWebView != null) {
			switch(ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mDispatchWebView.onTouchEvent(ev);
				break;
			// Any non-move action, such as up or cancel, ends the gesture: it is forwarded, then
			// the registration is cleared.
			default:
				mDispatchWebView.ignoreTouchCancel(false);
				mDispatchWebView.onTouchEvent(ev);
				mDispatchWebView = null;
				break;
			}
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}
}
