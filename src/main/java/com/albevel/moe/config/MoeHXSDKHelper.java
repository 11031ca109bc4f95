/*
 * Supplies the app's model and reacts to a login from elsewhere by logging out and restarting at
 * WelcomeActivity with an isConflict flag.
 */
package com.albevel.moe.config;

import android.content.Intent;

import com.albevel.moe.applib.controller.HXSDKHelper;
import com.albevel.moe.applib.model.DefaultHXSDKModel;
import com.albevel.moe.ui.WelcomeActivity;

/**
 * The app's chat SDK helper.
 */
public class MoeHXSDKHelper extends HXSDKHelper {

    @Override
    protected DefaultHXSDKModel createModel() {
        return new MoeHXSDKModel(appContext);
    }

    /**
     * Leaves the chat server and shows the splash with the conflict dialog.
     */
    @Override
    protected void onConnectionConflict() {
        logout(false, null);
        Intent intent = new Intent(appContext, WelcomeActivity.class);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // removes the screens of the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isConflict", true);
        appContext.startActivity(intent);
    }
}
