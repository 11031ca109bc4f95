package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push client. No push service is reached: registration and the user
 * account are only recorded and logged.
 */
public class MiPushClient {

    private static String appId;
    private static String userAccount;

    /**
     * The key is ignored here; the real client registers with both app id and key.
     */
    public static void registerPush(Context context, String id, String key) {
        appId = id;
        Logger.log("registerPush " + id);
    }

    public static void setUserAccount(Context context, String account, String category) {
        userAccount = account;
        Logger.log("setUserAccount " + account);
    }

    public static void unsetUserAccount(Context context, String account, String category) {
        if (account != null && account.equals(userAccount)) {
            userAccount = null;
        }
        Logger.log("unsetUserAccount " + account);
    }

    public static String getAppId() {
        return appId;
    }
}
