/*
 * Base for the app's activities. It registers each one with the default EventBus for its lifetime
 * and turns a LoginStatusEvent into a main-thread call of the overridable onLoginStatusChange. It
 * also offers initSystemBar for a translucent status bar.
 */
package com.albevel.moe.ui.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.albevel.moe.event.LoginStatusEvent;

import de.greenrobot.event.EventBus;

/**
 * Activity基类: hears login changes while it lives.
 */
public class MoeBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus 2 rejects a class with no onEvent method; onEventMainThread below gives every
        // subclass one. The registration is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Lays the screen under a translucent status bar, with root kept clear of it.
     */
    protected void initSystemBar(View root) {
        // Below KitKat nothing changes and root keeps its own settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            root.setFitsSystemWindows(true);
        }
    }

    public void onEventMainThread(LoginStatusEvent event) {
        onLoginStatusChange();
    }

    /**
     * Called when the user logs in or out.
     */
    protected void onLoginStatusChange() {
    }
}
