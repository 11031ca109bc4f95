/*
 * Launch screen that fills the content area with a WelcomeFragment.
 */
package com.albevel.moe.ui;

import android.os.Bundle;

import com.albevel.moe.ui.base.MoeBaseActivity;
import com.albevel.moe.ui.fragment.WelcomeFragment;

/**
 * Launcher: shows the splash of WelcomeFragment.
 */
public class SplashActivity extends MoeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the restored fragment is kept instead of
        // replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new WelcomeFragment())
                    .commit();
        }
    }
}
