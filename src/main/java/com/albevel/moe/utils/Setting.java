/*
 * Wraps the private "setting" preferences file to store and read long values by key.
 */
package com.albevel.moe.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Numbers kept between launches, such as the time of the first running-app check.
 */
public class Setting {
    private static final String SHARED_PREFERENCE_NAME = "setting";
    private SharedPreferences spf;

    public Setting(Context context) {
        spf = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 when nothing was stored under the key.
     */
    public long getLong(String key) {
        return spf.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        // commit writes to disk synchronously on the calling thread before returning.
        spf.edit().putLong(key, value).commit();
    }
}
