package com.albevel.moe.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// SKELETON (issue 4): to be written
public class DownloadRequestReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
