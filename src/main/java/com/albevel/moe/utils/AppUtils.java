/*
 * Static helpers about installed apps and version strings. getAppInfo asks the PackageManager
 * about a single package. Both compare methods split their versions on dots with split, walk as
 * many positions as the longer version has, and return the first non-zero difference they meet.
 */
package com.albevel.moe.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.albevel.moe.data.AppInfo;

public class AppUtils {

    /**
     * The installed app of that package; its name falls back to the package name when the app
     * is not installed.
     */
    public static AppInfo getAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            // With no application info, the package name doubles as the display name, the same as
            // for a package that is not installed.
            String name = info.applicationInfo == null ? packageName : info.applicationInfo.loadLabel(pm).toString();
            return new AppInfo(name, packageName, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The version name is null when the package is not installed.
            return new AppInfo(packageName, packageName, null);
        }
    }

    /**
     * Compares dotted numeric versions part by part: above 0 when version1 is newer ("1.10" is
     * newer than "1.9"), 0 when equal, below 0 when older. A part that is not a number counts as
     * 0, and a missing part as 0 ("1.0" equals "1").
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = split(version1);
        String[] parts2 = split(version2);
        // Trace: "1.10" against "1.9" gives parts [1, 10] and [1, 9]; position 0 ties, and
        // position 1 compares 10 with 9, so the result is positive.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int diff = Long.compare(number(parts1, i), number(parts2, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * Like compareVersion, but parts that are not both numbers compare as text ("1.0b" is newer
     * than "1.0a").
     */
    public static int compareVersionWithString(String version1, String version2) {
        String[] parts1 = split(version1);
        String[] parts2 = split(version2);
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // A missing part is padded with "0", so "1" against "1.0" ties, but "1" against "1.a"
            // compares "0" with "a" as text and comes out negative.
            String part1 = i < parts1.length ? parts1[i] : "0";
            String part2 = i < parts2.length ? parts2[i] : "0";
            int diff = isNumber(part1) && isNumber(part2)
                    ? Long.compare(Long.parseLong(part1), Long.parseLong(part2)) : part1.compareTo(part2);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static String[] split(String version) {
        // A null or blank version has no parts, so it equals any version whose parts all count as
        // zero, such as "0.0".
        return version == null || version.trim().isEmpty() ? new String[0] : version.trim().split("\\.");
    }

    private static boolean isNumber(String part) {
        // A limit of at most 18 digits keeps Long.parseLong from overflowing; a longer digit run
        // is treated as not a number.
        return part.matches("\\d{1,18}");
    }

    /**
     * Positions past the end and non-numeric parts both give 0, which is why "1.x" equals "1"
     * here.
     */
    private static long number(String[] parts, int i) {
        return i < parts.length && isNumber(parts[i]) ? Long.parseLong(parts[i]) : 0;
    }
}
