/*
 * Watches which app is in the foreground on each "alarm.check.action" broadcast and, when that app
 * changes, decides whether to show or remove the float window and whether to send repeating
 * online-time reports. The new package is checked against the package names returned by
 * MoeApplication.dao. State is shared through static fields on MoeApplication: runPackageName
 * holds the last package seen, curPackageName the current one, and timer and uploadTask the
 * repeating report. Window changes go through this receiver's Handler, while reports run on the
 * Timer's thread.
 */
package com.albevel.moe.receiver;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.result.BaseResult;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.data.AppDownloadBean;
import com.albevel.moe.floatwindow.FloatWindowManager;
import com.albevel.moe.utils.ProcessUtils;
import com.albevel.moe.utils.Setting;

import java.util.List;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CheckRunningAppReceiver extends BroadcastReceiver {

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the receiver, so
     * window changes posted to it run on that thread.
     */
    Handler handler = new Handler();
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("alarm.check.action")) {

            Setting setting = new Setting(MoeApplication.getApplication());
            // The first check time is written only once, and a stored value of zero or less counts
            // as not yet written.
            long firstRecord = setting.getLong("FIRST_RECORD_RUNNINGAPP");
            if (firstRecord <= 0) {
                setting.putLong("FIRST_RECORD_RUNNINGAPP", System.currentTimeMillis());
            }

            try {
                String pName = getProcess(context);

                // The package from the previous alarm is compared with the new one. Only a change
                // leads to the DAO query and the window and upload steps, so repeated alarms with
                // the same app in front only rewrite runPackageName.
                String previousName = MoeApplication.runPackageName;
                MoeApplication.curPackageName = pName;
                if (!previousName.equals(pName)) {

                    List<String> packageNames = MoeApplication.dao.queryPagName();

                    if (packageNames != null) {
                        String moePackageName = context.getPackageName();

                        // the foreground app counts only if it is a downloaded game other than this app
                        boolean isContain = false;
                        for (int i = 0; i < packageNames.size(); i++) {
                            if (pName.equalsIgnoreCase(packageNames.get(i)) && !moePackageName.equalsIgnoreCase(packageNames.get(i))) {
                                isContain = true;
                            }
                        }

                        // With a game in front and the window hidden, the window is shown. With a
                        // non-game in front and the window showing, it is removed. Every other
                        // case changes nothing on screen.
                        if (!isContain && FloatWindowManager.getInstance().isWindowShowing()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("floatwindow", "removeAll");
                                    FloatWindowManager.getInstance().removeFloatWindow(MoeApplication.getApplication());
                                }
                            });
                        } else if (isContain && !FloatWindowManager.getInstance().isWindowShowing()) {
                            handler.post(new ShowFloatWindowTask(this));
                        } else if (isContain && FloatWindowManager.getInstance().isWindowShowing()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                        // Each switch into a game restarts the reporting: the first report goes
                        // out 60 s after the switch, then one every 60 s after that.
                        if (isContain) {
                            if (MoeApplication.uploadTask != null) {
                                MoeApplication.uploadTask.cancel();
                            }
                            // a cancelled TimerTask cannot be scheduled again, so always start a fresh one
                            AppDownloadBean bean = MoeApplication.dao.queryPackage2(pName);
                            MoeApplication.uploadTask = new UploadTimeTask(bean.appId, bean.packageName);
                            if (MoeApplication.timer != null)
                                MoeApplication.timer.schedule(MoeApplication.uploadTask, 60 * 1000, 60 * 1000);
                        } else {
                            // Leaving a game stops further reports, and the field is cleared so
                            // the next switch has nothing left to cancel.
                            if (MoeApplication.uploadTask != null) {
                                MoeApplication.uploadTask.cancel();
                                MoeApplication.uploadTask = null;
                            }
                        }
                    }
                }
                // This line is inside the try block, so any exception above skips it.
                // runPackageName then keeps its old value, and the next alarm compares against
                // that old value again.
                MoeApplication.runPackageName = pName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getProcess(Context context) throws Exception {
        // From API 21 (Lollipop) on, ProcessUtils supplies the package. Older versions read the
        // top activity of the running task.
        if (Build.VERSION.SDK_INT >= 21) {
            return getProcessNew(context);
        } else {
            return getProcessOld(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getProcessNew(Context context) throws Exception {
        return ProcessUtils.getForegroundApp();
    }

    private String getProcessOld(Context context) throws Exception {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is requested, and the package of its top activity is taken as the
        // foreground app.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            ComponentName componentName = runningTaskInfo.topActivity;
            return componentName.getPackageName();
        }
        return null;

    }

    /**
     * A TimerTask that sends one online report per run for the stored content id and package.
     * Success and failure are both ignored, so a failed report is simply left for the next run.
     */
    public class UploadTimeTask extends TimerTask {

        private String cntid;
        private String packid;

        public UploadTimeTask(String cntid, String packid) {
            this.cntid = cntid;
            this.packid = packid;
        }

        public String getPackid() {
            return packid;
        }

        @Override
        public void run() {
            ApiManager.getAlbeVelAPI().uploadGameOnline("native_user", "gameonlie", cntid, packid,
                    "1",
                    new Callback<BaseResult>() {
                        @Override
                        public void success(BaseResult baseResult, Response response) {

                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
        }
    }
}
