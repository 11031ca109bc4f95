/*
 * Every default is fixed: the SDK roster is off, debug mode is off, and the process is the main
 * one. The stored context is there for subclasses.
 */
package com.albevel.moe.applib.model;

import android.content.Context;

/**
 * Settings of the chat SDK helper; an app overrides what differs from these defaults.
 */
public class DefaultHXSDKModel {
    protected Context context;

    public DefaultHXSDKModel(Context ctx) {
        context = ctx;
    }

    public boolean getUseHXRoster() {
        return false;
    }

    public boolean isDebugMode() {
        return false;
    }

    /**
     * The process the chat SDK runs in; null for the app's main process.
     */
    public String getAppProcessName() {
        return null;
    }
}
