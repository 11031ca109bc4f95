package com.albevel.moe.applib.controller;

import com.easemob.chat.EMMessage;

// SKELETON (issue 7): to be written
public class HXNotifier {
    public void viberateAndPlayTone(EMMessage message) {
    }

    public void onNewMsg(EMMessage message) {
    }
}
