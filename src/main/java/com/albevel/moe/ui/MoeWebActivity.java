package com.albevel.moe.ui;

import android.content.Context;
import android.content.Intent;

import com.albevel.moe.ui.base.MoeBaseActivity;

// SKELETON (issue 6): to be written
public class MoeWebActivity extends MoeBaseActivity {

    public static void startActivity(Context context, String url) {
        context.startActivity(new Intent(context, MoeWebActivity.class).putExtra("url", url));
    }
}
