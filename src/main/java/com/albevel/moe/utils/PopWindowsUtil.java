/*
 * Decides whether a pop-up should show by comparing the current time with the stored "todaytime"
 * timestamp.
 */
package com.albevel.moe.utils;

import android.content.Context;

public class PopWindowsUtil {

	public static boolean getFirstPop(Context context) {
		Setting setting = new Setting(context);
		long nowTime = getTodayTime();
		long lastTime = setting.getLong("todaytime");
		// 3 days is 259,200,000 ms.
		if (nowTime - lastTime >= 3 * 24 * 60 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	public static long getTodayTime() {
		return System.currentTimeMillis();
	}
}
