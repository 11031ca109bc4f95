/*
 * Shows the splash screen. It fetches server config in the background, cycles through the start
 * logos held in the config cache, and then, once the logos plus one second have passed, either
 * sends a logged-in user to MainTabActivity or shows a start button. The start button runs
 * quickUser, which registers a quick account by device UUID and saves it through LoginManager.
 * imLogin then signs into EMChatManager before opening the main tabs. A background thread and the
 * main-thread handler share curAdIndex and isCancle, and onDestroy sets the flag and clears the
 * handler. An isConflict intent extra adds an information dialog.
 */
package com.albevel.moe.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.ralmevan.albevel.R;
import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.ConfigInfo;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.api.model.result.ConfigResult;
import com.albevel.moe.api.model.result.UserInfoResult;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.ui.base.MoeBaseActivity;
import com.albevel.moe.utils.InfoUtil;
import com.albevel.moe.utils.ToastUtils;
import com.albevel.moe.view.dialog.LoadingDialog;
import com.squareup.picasso.Picasso;
import com.ta.util.netstate.TANetWorkUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 开屏页
 * 
 */
public class WelcomeActivity extends MoeBaseActivity {
	/**
	 * Time in milliseconds that each start logo stays on screen, and the base unit for the total
	 * splash length.
	 */
	public static final long DEFAULT_DELAY_TIME = 2000;
	/**
	 * Becomes DEFAULT_DELAY_TIME times the logo count when logos exist, so three logos give 6000
	 * ms.
	 */
	private long delayTime = DEFAULT_DELAY_TIME;
	private ImageView adImage;
	/**
	 * Index of the logo being shown; the carousel thread writes it, and the posted UI runnable
	 * reads it at the moment the runnable runs, not when it was posted.
	 */
	private int curAdIndex;
	/**
	 * Volatile so the carousel thread sees the stop request that onDestroy sets on the main
	 * thread.
	 */
	private volatile boolean isCancle;
	private LoadingDialog loadingDialog;
	/**
	 * Created on the main thread, so runnables posted to it run there; onDestroy removes
	 * everything still queued on it.
	 */
	private Handler handler = new Handler();
	private TextView startBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,  
		             WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_welcome);
		adImage = (ImageView) findViewById(R.id.iv_ad);
		// The answer only refreshes the cache. The cache is read just below, as soon as the
		// request is queued, so this launch normally shows logos stored by an earlier run. A
		// failure, or any ret other than 1, leaves the old cache in place.
		ApiManager.getAlbeVelAPI().getConfigInfo("native", "getconfig", new Callback<ConfigResult>() {

			public void failure(RetrofitError arg0) {
				
			}
			@Override
			public void success(ConfigResult result, Response arg1) {
				if (result.ret==1) {
					CacheManager.getInstance().setConfigInfo(result.data);
				}
			}
		});
		final ConfigInfo configInfo = CacheManager.getInstance().getConfigInfo();
		if (configInfo != null && configInfo.startlogos != null && configInfo.startlogos.size()>0) {
			adImage.setVisibility(View.VISIBLE);
			final int size = configInfo.startlogos.size();
			// Example: two logos give a delayTime of 4000 ms, so the handler below fires at 5000
			// ms.
			delayTime = DEFAULT_DELAY_TIME * size;
			// Shows the first logo at once, before the thread's first post reaches the UI.
			Picasso.with(this).load(configInfo.startlogos.get(0)).into(adImage);
			// 依次轮播启动图
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Makes one pass per logo: it posts a load, then sleeps 2000 ms. Because
					// curAdIndex stays below size, curAdIndex%size equals curAdIndex. An interrupt
					// skips the increment, so the same index is posted again.
					while (curAdIndex<size && !isCancle) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
									Picasso.with(WelcomeActivity.this).load(configInfo.startlogos.get(curAdIndex%size)).into(adImage);
									Log.d("adindex", "adindex="+curAdIndex+ "  imgindex="+curAdIndex%size);
							}
						});
						try {
							Thread.sleep(DEFAULT_DELAY_TIME);
							curAdIndex++; 
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}			
				}
			}).start();
		}
		startBtn = (TextView) findViewById(R.id.btn_start);
		loadingDialog = new LoadingDialog(WelcomeActivity.this);
		// Fires after all logos plus one extra second (3000 ms with no logos) and swaps the logo
		// for the default background before choosing the next step by login state.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				adImage.setImageResource(R.drawable.bg_welcome);
				if (LoginManager.getInstance().isLogin()) {
					startBtn.setVisibility(View.INVISIBLE);
					// 表示已经登录
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(WelcomeActivity.this,
									MainTabActivity.class);
							startActivity(intent);
							finish();
						}
					}, 1000);
				} else {
					// 进行登录
					startBtn.setVisibility(View.VISIBLE);
					// Only a user who is not logged in sees the button, and each tap starts a new
					// quick-user request.
					startBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							quickUser();
						}
					});
				}
			}
		}, delayTime+1000);
		// Defaults to false, so a normal launch shows no dialog; when shown, the dialog only
		// informs and does not stop the timed flow above.
		boolean isConflict = getIntent().getBooleanExtra("isConflict", false);
		if (isConflict) {
			// 显示帐号在其他设备登陆dialog
			AlertDialog.Builder conflictBuilder = new AlertDialog.Builder(this);
			String st = getResources().getString(R.string.Logoff_notification);
			conflictBuilder.setTitle(st);
			conflictBuilder.setMessage(R.string.connect_conflict);
			conflictBuilder
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			conflictBuilder.setCancelable(true);
			AlertDialog conflictDialog = conflictBuilder.create();
			conflictDialog.show();
		}
	}

	/**
	 * Registers a quick account for this device. With no network it only shows a dialog. Otherwise
	 * it sends the device UUID to the server behind a loading dialog, and ret 1 leads on to the
	 * chat-server login.
	 */
	private void quickUser() {
		if (!TANetWorkUtil.isNetworkConnected(WelcomeActivity.this)) {
			AlertDialog.Builder noNetWorkBuilder = new AlertDialog.Builder(
					this);
			noNetWorkBuilder.setTitle("提示");
			noNetWorkBuilder.setMessage("网路连接失败，请先设置好网络");
			noNetWorkBuilder
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			noNetWorkBuilder.setCancelable(true);
			AlertDialog noNetWorkDialog = noNetWorkBuilder.create();
			noNetWorkDialog.show();
		} else {
			loadingDialog.setMessage("请稍后");
			loadingDialog.show();
			ApiManager.getAlbeVelAPI().quickUser("native_user", "quick",
					InfoUtil.getUUID(WelcomeActivity.this),
					new Callback<UserInfoResult>() {
						@Override
						public void failure(RetrofitError err) {
							loadingDialog.dismiss();
							ToastUtils.showShortToast(WelcomeActivity.this,
									"请求失败");
						}

						@Override
						public void success(UserInfoResult result, Response arg1) {
							if (result.ret == 1) {
								// Binds push messages to the new user id before the session is
								// saved and imLogin runs.
								MiPushClient.setUserAccount(MoeApplication.getApplication(), result.data.userid, null);
								loadingDialog.dismiss();
								LoginManager.getInstance().saveBind(true);
								LoginManager.getInstance().saveUserInfo(
										result.data);
								imLogin(result.data);
							} else {
								loadingDialog.dismiss();
								ToastUtils.showShortToast(
										MoeApplication.getApplication(),
										result.msg);
							}
						}
					});
		}

	}

	/**
	 * Leaving the splash stops the image loop and drops the pending jump to the main tabs.
	 */
	@Override
	protected void onDestroy() {
		isCancle = true;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onLoginStatusChange() {
		super.onLoginStatusChange();

	}

	/**
	 * Second login step: signs into EMChatManager with the user id and getHxpwd, and opens
	 * MainTabActivity only if that login succeeds.
	 */
	public void imLogin(final UserInfo userInfo) {
		loadingDialog.setMessage("正在登录聊天服务器");
		EMChatManager.getInstance().login(userInfo.userid, userInfo.getHxpwd(),
				new EMCallBack() {
					@Override
					public void onSuccess() {
						// A failed nickname update is only logged and does not stop the user from
						// entering the app.
						boolean updatenick = EMChatManager.getInstance()
								.updateCurrentUserNick(userInfo.nickname);
						if (!updatenick) {
							Log.e("LoginActivity",
									"update current user nick fail");
						}
						// The dialog, toast and screen change are posted to the main thread, and
						// the session is saved again before the switch.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								LoginManager.getInstance().saveBind(true);
								LoginManager.getInstance()
										.saveUserInfo(userInfo);
								ToastUtils.showShortToast(
										MoeApplication.getApplication(), "登录成功");
								Intent intent = new Intent(WelcomeActivity.this,
										MainTabActivity.class);
								startActivity(intent);
								finish();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(final int code, final String message) {
						// On a chat login error, the account saved in quickUser stays stored and
						// the user remains on the splash with the error message shown.
						loadingDialog.dismiss();
						ToastUtils.showShortToast(WelcomeActivity.this,
								message);
					}
				});
	}

}
