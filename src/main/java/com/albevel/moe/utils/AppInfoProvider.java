/*
 * Builds one AppInfo for every installed package, holding its label, package name and version
 * name, through the PackageManager taken from the context at construction.
 */
package com.albevel.moe.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.albevel.moe.data.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps installed on the device.
 */
public class AppInfoProvider {
    private PackageManager packageManager;

    public AppInfoProvider(Context context) {
        packageManager = context.getPackageManager();
    }

    public List<AppInfo> getAllApps() {
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            // A package without application info, or whose label loads as null, is named by its
            // package name instead.
            CharSequence label = info.applicationInfo == null ? null : info.applicationInfo.loadLabel(packageManager);
            apps.add(new AppInfo(label == null ? info.packageName : label.toString(), info.packageName, info.versionName));
        }
        return apps;
    }
}
