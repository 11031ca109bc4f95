package com.albevel.moe.config;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import cn.hadcn.keyboard.ChatKeyboardLayout;
import cn.hadcn.keyboard.EmoticonEntity;
import cn.hadcn.keyboard.utils.EmoticonBase;

import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.RoomInfo;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.api.model.result.MsgCountResult;
import com.albevel.moe.db.dao.AppPackageDao;
import com.albevel.moe.event.MsgCountEvent;
import com.albevel.moe.receiver.CheckRunningAppReceiver;
import com.albevel.moe.utils.DeviceUuidFactory;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.ta.TAApplication;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MoeApplication extends TAApplication {

  public static final String TAG = "MoeApplication";
  public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
  public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
  public static RoomInfo curRoom;
  public static String curPackageName;
  public static String curGameName;

  public static String runPackageName = "";
  public static CheckRunningAppReceiver.UploadTimeTask uploadTask;
  public static AppPackageDao dao;
  public static Timer timer;
  public static AlarmManager am;
  public void onCreate() {

    super.onCreate();

    if (shouldInit()) {
      MiPushClient.registerPush(this, APP_ID, APP_KEY);
    }

    LoggerInterface newLogger = new LoggerInterface() {

      public void setTag(String tag) {
        // ignore
      }

      public void log(String content, Throwable t) {
        Log.d(TAG, content, t);
      }

      public void log(String content) {
        Log.d(TAG, content);
      }
    };
    Logger.setLogger(this, newLogger);

    hxSDKHelper.onInit(this);

    am = (AlarmManager) getSystemService(ALARM_SERVICE);
    
    dao = new AppPackageDao(this);
    timer = new Timer();
    
    new DeviceUuidFactory(this);

    Picasso.Builder builder = new Picasso.Builder(this);
    builder.loggingEnabled(true);
    builder.downloader(new OkHttpDownloader(this));

    Picasso.setSingletonInstance(builder.build());

    if (!ChatKeyboardLayout.isEmoticonInitSuccess(this)) {

      List<EmoticonEntity> entities = new ArrayList<>();
      entities.add(new EmoticonEntity("emoticons/moe", EmoticonBase.Scheme.ASSETS));
      entities.add(new EmoticonEntity("emoticons/fontface", EmoticonBase.Scheme.ASSETS));

      ChatKeyboardLayout.initEmoticonsDB(this, false, entities);

    }
    
    MsgCountTask msgCountTask = new MsgCountTask();
    timer.schedule(msgCountTask, 10000, 10000);
    

    
  }

  public class MsgCountTask extends TimerTask{

    @Override
    public void run() {
      UserInfo info = LoginManager.getInstance().getUserInfo();
      if(info != null){
        ApiManager.getAlbeVelAPI().getMsgCount("native_user", "msgcount", info.userid, new Callback<MsgCountResult>() {
          @Override
          public void success(MsgCountResult baseResult, Response response) {
            if(baseResult.ret == 1){
              MsgCountEvent event = new MsgCountEvent();
              event.reply = baseResult.data.reply;
              event.atmsg = baseResult.data.atmsg;
              event.msg = baseResult.data.msg;
              EventBus.getDefault().post(event);
            }
            
          }

          @Override
          public void failure(RetrofitError error) {
          }
        });
      }
    }
    
  }
  
  private boolean shouldInit() {
    ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
    String mainProcessName = getPackageName();
    int myPid = android.os.Process.myPid();
    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
      if (info.pid == myPid && mainProcessName.equals(info.processName)) {
        return true;
      }
    }
    return false;
  }
  
  public static MoeHXSDKHelper hxSDKHelper = new MoeHXSDKHelper();
  
}
