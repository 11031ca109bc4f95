/*
 * A single, lazily created instance answers whether a package is installed by asking the
 * PackageManager for its info.
 */
package com.albevel.moe.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether a package is installed.
 */
public class InstallingValidator {
    private static InstallingValidator instance;

    public static InstallingValidator getInstance() {
        if (instance == null) {
            instance = new InstallingValidator();
        }
        return instance;
    }

    public boolean isAppExist(Context context, String packageName) {
        // A null name is answered before getPackageInfo is ever called.
        if (packageName == null) {
            return false;
        }
        try {
            // The returned info is unused; getting it without an exception is what proves the
            // package is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
