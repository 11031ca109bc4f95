/*
 * Wraps one MoeBaseWebFragment, built from the "url" extra, and lets that page drive the header.
 * The fragment's setTitle lands in onTitleChanged. Its setTopRight request comes here as an icon
 * and a click action, and its close request calls finish.
 */
package com.albevel.moe.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albevel.moe.ui.base.MoeBaseActivity;
import com.albevel.moe.ui.fragment.MoeBaseWebFragment;
import com.ralmevan.albevel.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * One web page under a header: back, the title the page sets (webview_title) and a right button
 * the page sets (webview_topright).
 */
public class MoeWebActivity extends MoeBaseActivity {

    private TextView titleTv;
    private TextView rightTv;

    /**
     * Puts a picture icon on the right button; kept here since Picasso holds targets weakly.
     */
    private final Target rightIconTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The loaded picture goes to the left of the button text, which setTopRight has
            // already cleared.
            rightTv.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Puts url in the "url" extra, which onCreate hands to the fragment.
     */
    public static void startActivity(Context context, String url) {
        context.startActivity(new Intent(context, MoeWebActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        titleTv = (TextView) findViewById(R.id.header_title_text);
        rightTv = (TextView) findViewById(R.id.header_right_tv);
        findViewById(R.id.header_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the fragment manager restores the old page, so adding another would
        // stack a second page over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_web, MoeBaseWebFragment.newInstance(getIntent().getStringExtra("url")))
                    .commit();
        }
    }

    /**
     * setTitle, from the page too, shows in the header.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Guards against a title change that arrives before onCreate has found the header view.
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    /**
     * Shows the right button with icon, a text or a picture's URL, doing action when tapped.
     */
    public void setTopRight(String icon, View.OnClickListener action) {
        rightTv.setOnClickListener(action);
        if (icon.startsWith("http://") || icon.startsWith("https://")) {
            // The text is cleared so only the picture shows, and the button stays empty until the
            // picture loads.
            rightTv.setText(null);
            Picasso.with(this).load(icon).into(rightIconTarget);
        } else {
            // Removes a picture left over from an earlier URL icon.
            rightTv.setCompoundDrawables(null, null, null, null);
            rightTv.setText(icon);
        }
    }
}
