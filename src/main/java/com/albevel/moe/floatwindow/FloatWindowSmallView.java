/*
 * Shows the small float window over a running game, and moves it by changing its WindowManager
 * layout params as the finger drags. A press that never moves past the touch slop counts as a tap.
 * A tap asks FloatWindowManager to remove this window and create the big one. setParams must be
 * called before the first drag, since moving writes to those params.
 */
package com.albevel.moe.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralmevan.albevel.R;

/**
 * The small float window over a running game: it follows the finger when dragged, and a tap
 * swaps it for the big window.
 */
public class FloatWindowSmallView extends LinearLayout {

    /**
     * 记录小悬浮窗的宽度
     */
    public static int windowViewWidth;

    /**
     * 记录小悬浮窗的高度
     */
    public static int windowViewHeight;

    private WindowManager windowManager;

    private WindowManager.LayoutParams mParams;

    /**
     * Movement in pixels below which a press still counts as a tap rather than a drag.
     */
    private final int touchSlop;

    /**
     * The raw down point measures the drag distance, and the in-view point keeps the finger at the
     * same spot on the window while it moves.
     */
    private float xDownInScreen, yDownInScreen, xInView, yInView;

    private boolean dragged;

    public FloatWindowSmallView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        View view = findViewById(R.id.small_window_layout);
        // These are the layout's declared sizes in pixels, stored statically for code that places
        // the window.
        windowViewWidth = view.getLayoutParams().width;
        windowViewHeight = view.getLayoutParams().height;
    }

    /**
     * The layout params this window was added with, which dragging moves.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a move passes the slop on either axis, the gesture stays a drag until the
                // next down. For example, with a slop of 16, a 20 px move sets it and moving back
                // does not clear it.
                dragged |= Math.abs(event.getRawX() - xDownInScreen) > touchSlop
                        || Math.abs(event.getRawY() - yDownInScreen) > touchSlop;
                if (dragged) {
                    // The window's corner is the finger's screen position minus where the finger
                    // landed inside the view.
                    mParams.x = (int) (event.getRawX() - xInView);
                    mParams.y = (int) (event.getRawY() - yInView);
                    windowManager.updateViewLayout(this, mParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that never became a drag counts as a tap and swaps the small window
                // for the big one.
                if (!dragged) {
                    FloatWindowManager.getInstance().removeSmallWindow(getContext());
                    FloatWindowManager.getInstance().createBigWindow(getContext());
                }
                break;
        }
        // Every event is consumed, including the down, so the move and up events of the gesture
        // keep coming to this view.
        return true;
    }
}
