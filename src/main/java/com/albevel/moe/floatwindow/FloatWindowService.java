/*
 * Polls the foreground task every 500 ms on a Timer thread and keeps a small float window in step
 * with it, posting the window changes to the service's Handler. When the top package differs from
 * the one seen on the previous poll, it is looked up in the package list from MoeApplication.dao:
 * a listed package gets the window if none is showing, and an unlisted one has a showing window
 * removed. A screen receiver cancels polling on screen off and schedules it again on screen on.
 * The timer field is shared by onStartCommand, the receiver and onDestroy, and MoeApplication's
 * runPackageName and curPackageName carry state between polls.
 */
package com.albevel.moe.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.albevel.moe.config.MoeApplication;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {
    /**
     * Null means polling is stopped; the receiver and onDestroy clear it after cancelling, so the
     * next start can build a fresh Timer.
     */
    private Timer timer = null;

    /**
     * Built when the service is constructed, on the main thread, so runnables posted from the
     * Timer thread run there and the window is only touched from that thread.
     */
    private Handler handler = new Handler();

    private ScreenReceiver screenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command creates the timer, so repeated starts do not stack extra
        // polling tasks.
        if (timer == null) {
            timer = new Timer();
            // Delay 0 runs the first check at once, then every 500 ms.
            timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);
        }


        // Likewise one screen receiver serves every start command.
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            // Screen on and off broadcasts are only delivered to receivers registered at runtime,
            // which is why this is not declared statically.
            registerReceiver(screenReceiver, screenFilter);
        }
        return super.onStartCommand(intent, flags, startId);


    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        unregisterReceiver(screenReceiver);  //取消注册任务接收的广播
        if (timer != null) {
            // A cancelled Timer can never schedule again, so the field is nulled as well.
            timer.cancel();
            timer = null;
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Log.i("floatwindow","亮屏");
                 synchronized(FloatWindowService.class) {

                    if (timer != null) {
                        timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);
                    } else {
                        // Screen off leaves the field null, so this branch is the normal path
                        // after the screen comes back on.
                        timer = new Timer();
                        timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);

                    }

                 }

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i("floatwindow", ",灭屏");
                // Stops foreground polling while the screen is dark.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

            }
        }
    }

    // Shows or hides the float window depending on whether the foreground app is a downloaded one
    class RefreshTask extends TimerTask {
         @Override
         public void run() {
            // Runs on the Timer thread, not the main thread.
            ActivityManager am = (ActivityManager) getBaseContext()
                     .getSystemService(Context.ACTIVITY_SERVICE);

            try {
                // The most recent task comes first; an empty list makes get(0) throw, which the
                // catch below absorbs.
                ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
                ComponentName topActivity = info.topActivity;
                String curRunningPackageName = topActivity.getPackageName();
                String runPackageName = MoeApplication.runPackageName;
                MoeApplication.curPackageName = curRunningPackageName;
                // Only a change of foreground package triggers the lookup: after a switch from the
                // launcher to app A, the first poll compares the old value with "A" and queries,
                // and later polls see "A" twice and skip.
                if (!runPackageName.equals(curRunningPackageName)) {
                    List<String> packageNames = MoeApplication.dao.queryPagName();
                    // A null list leaves the window as it is.
                    if (packageNames != null) {
                        boolean is_contain = false;
                        for (int i = 0; i < packageNames.size(); i++) {
                            if (curRunningPackageName.equals(packageNames.get(i))) {
                                is_contain = true;
                            }
                        }
                        // The showing check keeps a second window from being created on top of the
                        // first.
                        if (is_contain && !FloatWindowManager.getInstance().isWindowShowing()) {
                                handler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                      FloatWindowManager.getInstance().createSmallWindow(MoeApplication.getApplication());
                                    }
                                });
                        } else if (!is_contain && FloatWindowManager.getInstance().isWindowShowing()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FloatWindowManager.getInstance().removeFloatWindow(MoeApplication.getApplication());
                                    }
                                });
                        } else if (is_contain && FloatWindowManager.getInstance().isWindowShowing()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                        }
                    }
                }
                // Recorded only after the checks succeed; if anything above throws, the old value
                // stays and the next poll handles the switch again.
                MoeApplication.runPackageName = curRunningPackageName;

            }catch (Exception e){
                // Catching here keeps the Timer alive, since an exception escaping a TimerTask
                // ends the Timer's thread.
                e.printStackTrace();
            }
        }

    }


}
