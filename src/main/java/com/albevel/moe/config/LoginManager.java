package com.albevel.moe.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.google.gson.Gson;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.event.LoginStatusEvent;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

public class LoginManager {
    public static final String SHARED_PREFERENCE_NAME = "login_user";
    public static final String USERINFO = "userinfo";
    public static final String IS_BIND = "is_bind";
    private SharedPreferences spf;
    private static LoginManager instance;
    
    public static LoginManager getInstance() {
        if(instance == null){
            instance = new LoginManager();
        }
        return instance;
    }
    private LoginManager(){
        spf = MoeApplication.getApplication().getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
    
    public boolean isBind(){
        return !this.getUserInfo().phonenum.equals("0");
    }
    public void saveBind(boolean isBind){
        spf.edit().putBoolean(IS_BIND, isBind).commit();
    }
    public void saveUserInfo(UserInfo info){
        Gson gson = new Gson();
        spf.edit().putString(USERINFO, gson.toJson(info)).commit();
    }
    
    public void saveUserInfo(String info){
        spf.edit().putString(USERINFO, info).commit();
    }
    
    public void unbindPhone(){
        UserInfo userinfo = getUserInfo();
        userinfo.phonenum = "0";
        saveUserInfo(userinfo);
    }
    
    public UserInfo getUserInfo(){
        String jsonUser = spf.getString(USERINFO, "");
        Gson gson = new Gson();
        return gson.fromJson(jsonUser, UserInfo.class);
    }
    
    public boolean isLogin(){
        UserInfo info = getUserInfo();
        return info != null;
    }
    
    public void logout(){
        UserInfo userInfo = getUserInfo();
        MiPushClient.unsetUserAccount(MoeApplication.getApplication(), userInfo.userid, null);
        saveBind(false);
        saveUserInfo("");
        Intent intent = new Intent();
        intent.setAction("moe_action_login_status_change");
        MoeApplication.getApplication().sendBroadcast(intent);
        EventBus.getDefault().post(new LoginStatusEvent());
    }
    
    public void logout(final EMCallBack callBack){
        MoeHXSDKHelper.getInstance().logout(true, new EMCallBack() {
            
            @Override
            public void onSuccess() {
                UserInfo userInfo = getUserInfo();
                MiPushClient.unsetUserAccount(MoeApplication.getApplication(), userInfo.userid, null);
                saveBind(false);
                saveUserInfo("");
                Intent intent = new Intent();
                intent.setAction("moe_action_login_status_change");
                MoeApplication.getApplication().sendBroadcast(intent);
                EventBus.getDefault().post(new LoginStatusEvent());
                if(callBack != null){
                    callBack.onSuccess();
                }
            }

            @Override
            public void onProgress(int arg0, String arg1) {
            }

            @Override
            public void onError(int arg0, String arg1) {
                if(callBack != null){
                    callBack.onError(arg0, arg1);
                }
            }
        });
    }
}
