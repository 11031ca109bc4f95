package com.albevel.moe.floatwindow;

import android.content.Context;
import android.widget.LinearLayout;

import com.albevel.moe.api.model.UserInfo;

// SKELETON (issue 3): to be written
public class FloatChatView extends LinearLayout {

    public FloatChatView(Context context, int chatType, String id, FloatWindowBigView bigView) {
        super(context);
    }

    public FloatChatView(Context context, UserInfo user, FloatWindowBigView bigView) {
        super(context);
    }

    public String getToChatUsername() {
        return null;
    }

    public void refreshUI() {
    }

    public void refreshUIWithNewMessage() {
    }
}
