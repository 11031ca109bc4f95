package com.easemob.chat;

import android.content.Context;

/**
 * Stand-in for the chat SDK's entry point. init starts the device side of the in-process hub
 * (see EMChatManager) and, like the SDK's auto-login, logs the last user in again.
 */
public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        EMChatManager.getInstance().start(context.getApplicationContext());
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
