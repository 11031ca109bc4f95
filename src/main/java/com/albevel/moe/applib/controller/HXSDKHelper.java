/*
 * Works as a process-wide singleton: the constructor stores itself in a static field, so
 * getInstance returns the most recently built subclass, or null before one exists. onInit sets the
 * context, builds the model through createModel, creates the notifier and then starts the SDK;
 * until onInit runs, getNotifier returns null. A disconnect caused by the same account logging in
 * elsewhere is passed on to the subclass's onConnectionConflict.
 */
package com.albevel.moe.applib.controller;

import android.content.Context;

import com.albevel.moe.applib.model.DefaultHXSDKModel;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * Starts the chat SDK once for the app and hands its events on. The app's helper is made when the
 * application class loads and is reached through getInstance.
 */
public abstract class HXSDKHelper {

    private static HXSDKHelper me;

    protected Context appContext;

    protected DefaultHXSDKModel hxModel;

    private HXNotifier notifier;

    protected HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    /**
     * Inits the chat SDK, which logs the last user in again, and listens for the connection. The
     * app calls it once, when it starts.
     */
    public synchronized void onInit(Context context) {
        // Keeping the application context means neither the SDK nor the notifier holds on to an
        // activity.
        appContext = context.getApplicationContext();
        // createModel runs after appContext is set, so a subclass may pass it to its model.
        hxModel = createModel();
        notifier = new HXNotifier(appContext);
        EMChat.getInstance().init(appContext);
        EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(int error) {
                // Other disconnect codes cause no action here.
                if (error == EMError.CONNECTION_CONFLICT) {
                    onConnectionConflict();
                }
            }
        });
    }

    protected abstract DefaultHXSDKModel createModel();

    public HXNotifier getNotifier() {
        return notifier;
    }

    /**
     * The user's chat account logged in on another device.
     */
    protected abstract void onConnectionConflict();

    /**
     * Logs out of the chat server. unbindDeviceToken is for push, which this app registers
     * elsewhere.
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMChatManager.getInstance().logout(callback);
    }
}
