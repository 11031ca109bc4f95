/*
 * Wraps one SharedPreferences file, opened through the application object on first use, so
 * getInstance must not run before that object exists. Objects are stored as Gson JSON strings and
 * rebuilt on every read, so changes to a returned object are kept only after it is passed back to
 * a setter. Every write uses commit, which blocks until the file is written.
 */
package com.albevel.moe.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.albevel.moe.api.model.ConfigInfo;
import com.albevel.moe.api.model.UserInfo;
import com.google.gson.Gson;

/**
 * Values kept between launches: the server config, the first-launch flag, the danmaku switches,
 * the last single-chat partner and the users blocked in each game's room.
 */
public class CacheManager {
    public static final String SHARED_PREFERENCE_NAME = "moe_cache";
    public static final String CONFIG_INFO = "config_info";
    public static final String IS_FIRST_LOAD = "is_first_load";
    public static final String SHOW_DANMU_ROOM = "show_danmu_room";
    public static final String SHOW_DANMU_SINGLE = "show_danmu_single";
    public static final String SHOW_DANMU_GROUP = "show_danmu_group";
    public static final String CHAT_USER_INFO = "chat_user_info";
    public static final String BLOCK_USERS = "block_users_";
    private SharedPreferences spf;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CacheManager instance;

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
        spf = MoeApplication.getApplication().getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        spf.edit().putString(CONFIG_INFO, new Gson().toJson(configInfo)).commit();
    }

    /**
     * Null until a config has been fetched.
     */
    public ConfigInfo getConfigInfo() {
        return new Gson().fromJson(spf.getString(CONFIG_INFO, ""), ConfigInfo.class);
    }

    public boolean getIsFirstLoad() {
        return spf.getBoolean(IS_FIRST_LOAD, true);
    }

    public void saveIsFirstLoad(boolean isFirstLoad) {
        spf.edit().putBoolean(IS_FIRST_LOAD, isFirstLoad).commit();
    }

    public boolean getIsShowDanmuRoom() {
        return spf.getBoolean(SHOW_DANMU_ROOM, true);
    }

    public boolean getIsShowDanmuSingle() {
        return spf.getBoolean(SHOW_DANMU_SINGLE, true);
    }

    public boolean getIsShowDanmuGroup() {
        return spf.getBoolean(SHOW_DANMU_GROUP, true);
    }

    /**
     * Null when nobody has been chatted with alone yet.
     */
    public UserInfo getChatUserInfo() {
        return new Gson().fromJson(spf.getString(CHAT_USER_INFO, ""), UserInfo.class);
    }

    public void saveChatUserInfo(UserInfo userInfo) {
        spf.edit().putString(CHAT_USER_INFO, new Gson().toJson(userInfo)).commit();
    }

    /**
     * Each game has one string: a comma-separated list with commas at both ends. For example,
     * blocking "7" and then "12" for a package gives ",7,12,". A user who is already listed is not
     * added again.
     */
    public void addBlockUser(String packageName, String userId) {
        String key = BLOCK_USERS + packageName;
        String blocked = spf.getString(key, ",");
        if (!isBlockUser(packageName, userId)) {
            spf.edit().putString(key, blocked + userId + ",").commit();
        }
    }

    /**
     * Wrapping the id in commas matches whole ids only. For example, in ",17," the id "7" is not
     * found, because ",7," does not occur.
     */
    public boolean isBlockUser(String packageName, String userId) {
        return spf.getString(BLOCK_USERS + packageName, ",").contains("," + userId + ",");
    }
}
