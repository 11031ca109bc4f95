/*
 * A Runnable that CheckRunningAppReceiver posts to its Handler when a downloaded game comes to the
 * front; it shows the float window using the application context.
 */
package com.albevel.moe.receiver;

import android.util.Log;

import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.floatwindow.FloatWindowManager;

class ShowFloatWindowTask implements Runnable{
    final CheckRunningAppReceiver receiver;

    ShowFloatWindowTask(CheckRunningAppReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Log.i("floatwindow", "createSmall");
        FloatWindowManager.getInstance().showFloatWindow(MoeApplication.getApplication());
    }
}
