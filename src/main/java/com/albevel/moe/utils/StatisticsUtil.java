/*
 * Reports whether user info was registered, using the "hasRegisterUserInfo" flag in the
 * application's default shared preferences. A missing flag counts as false.
 */
package com.albevel.moe.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ta.TAApplication;

/**
 * @className：StatisticsUtil
 * @description：统计初始化操作的判断
 */
public class StatisticsUtil {
    /**
     * 验证手机登记表信息
     */
    public static boolean verifyPhoneTable(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TAApplication.getApplication());
        return sp.getBoolean("hasRegisterUserInfo",false);
    }
}
