/*
 * Looks up the uid of a package, then asks AppOpsManager whether that package may draw over other
 * apps.
 */
package com.albevel.moe.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    /**
     * Whether the user lets that app draw over other apps.
     */
    public static boolean isFloatWindowOpAllowed(Context context, String packageName) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            int uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
            // checkOpNoThrow reports a refusal as a mode instead of throwing, and every mode other
            // than MODE_ALLOWED, the default mode included, counts as not allowed.
            return appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, packageName) == AppOpsManager.MODE_ALLOWED;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is never allowed.
            return false;
        }
    }
}
