/*
 * Runs the launch screen: it shows cached start logos in turn, then either opens the main tabs for
 * a logged-in user or offers a start button that registers a quick account and logs it into the
 * chat server. onViewCreated asks the server for fresh config but reads the cache right after
 * starting that request, without waiting for its reply. A background thread steps through the
 * logos while a Handler timer, sized from the logo count, decides when to leave; onDestroyView
 * stops both. quickUser and imLogin form one chain: account request, saved login, chat login, then
 * MainTabActivity.
 */
package com.albevel.moe.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.albevel.moe.ui.MainTabActivity;
import com.albevel.moe.ui.base.MoeBaseFragment;
import com.albevel.moe.utils.InfoUtil;
import com.albevel.moe.utils.ToastUtils;
import com.albevel.moe.view.dialog.LoadingDialog;
import com.squareup.picasso.Picasso;
import com.ta.util.netstate.TANetWorkUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WelcomeFragment extends MoeBaseFragment {

    /**
     * Milliseconds each start logo stays on screen; also the per-logo unit used to size delayTime.
     */
    public static final long DEFAULT_DELAY_TIME = 2000;

    /**
     * Wait in milliseconds before the login check, to which a fixed 1000 is added; it stays 2000
     * when no logos are shown, giving a 3000 ms splash, and becomes -1000 on first launch so the
     * total wait is 0.
     */
    private long delayTime = DEFAULT_DELAY_TIME;

    private TextView startBtn;

    private ImageView adImage;

    private LoadingDialog loadingDialog;

    /**
     * Bound to the looper of the thread that builds the fragment; onDestroyView removes every
     * runnable still pending on it.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adImage = (ImageView) getView().findViewById(R.id.iv_ad);

        //get config info
        ApiManager.getAlbeVelAPI().getConfigInfo("native", "getconfig", new Callback<ConfigResult>() {
            @Override
            public void success(ConfigResult configResult, Response response) {
                if (configResult.ret == 1) {
                    CacheManager.getInstance().setConfigInfo(configResult.data);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        // This launch works from the config cached earlier, which may be null if none was ever
        // stored.
        final ConfigInfo configInfo = CacheManager.getInstance().getConfigInfo();
        boolean isFirstLoad = CacheManager.getInstance().getIsFirstLoad();


        // Logos are skipped on first launch and whenever the cached config lacks a non-empty
        // startlogos list; delayTime then keeps its default.
        if (!isFirstLoad && configInfo != null && configInfo.startlogos != null && configInfo.startlogos.size() > 0) {
            adImage.setVisibility(View.VISIBLE);
            final int size = configInfo.startlogos.size();
            // Each logo gets DEFAULT_DELAY_TIME ms, matching the sleep below. For example, three
            // logos give a delay of 6000 ms.
            delayTime = DEFAULT_DELAY_TIME * size;
            // The first logo is shown at once; the thread below loads index 0 again on its first
            // pass.
            Picasso.with(getActivity()).load(configInfo.startlogos.get(0)).into(adImage);

            //轮循显示多张图片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs once per logo unless isCancle is set, which onDestroyView does before
                    // the fragment leaves its activity.
                    while (curAdIndex < size && !isCancle) {
                        // Picasso loads into the ImageView must happen on the main thread, so each
                        // one is posted there; the posted runnable reads curAdIndex when it runs,
                        // not when it was posted.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Picasso.with(getActivity()).load(configInfo.startlogos.get(curAdIndex % size)).into(adImage);
                                Log.d("adindex", "adindex=" + curAdIndex + "  imgindex=" + curAdIndex % size);
                            }
                        });
                        // The index moves on only after a full sleep; an interrupt skips the
                        // increment, so the same logo is loaded again on the next pass.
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
        startBtn = (TextView) getView().findViewById(R.id.btn_start);
        loadingDialog = new LoadingDialog(getActivity());

        // On first launch the wait drops to zero and any saved login is cleared with logout before
        // the timer checks isLogin.
        if (isFirstLoad) {
            delayTime = -1000;//第一次立即去登录
            if (LoginManager.getInstance().isLogin()) {
                LoginManager.getInstance().logout();//第一次进来,强行登出
            }
        }

        //delayTime time then jump
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adImage.setImageResource(R.drawable.bg_welcome);
                if (LoginManager.getInstance().isLogin()) {
                    startBtn.setVisibility(View.INVISIBLE);
                    // Logged-in users wait a further 1000 ms with the button hidden, then
                    // MainTabActivity replaces this activity.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), MainTabActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }, 1000);

                } else {
                    // Without a login the button is the way forward; each tap runs quickUser
                    // again.
                    startBtn.setVisibility(View.VISIBLE);
                    startBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quickUser();
                        }
                    });
                }
            }
        }, delayTime + 1000);
    }
    /**
     * Index of the logo being shown, advanced by the background thread and read by the runnables
     * it posts.
     */
    private int curAdIndex;
    /**
     * volatile so the loop thread sees the flag set on the main thread in onDestroyView.
     */
    private volatile boolean isCancle;

    /**
     * Leaving the splash stops the logo loop and drops the pending jump to the main tabs.
     */
    @Override
    public void onDestroyView() {
        isCancle = true;
        // Passing null removes every runnable this handler still holds, including the nested 1000
        // ms jump.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Requests an account for this device and logs it in; with no network it shows a dismissable
     * notice and sends nothing.
     */
    private void quickUser() {
        if(!TANetWorkUtil.isNetworkConnected(getActivity())) {
            AlertDialog.Builder noNetWorkBuilder = new AlertDialog.Builder(getActivity());
            noNetWorkBuilder.setTitle("提示");
            noNetWorkBuilder.setMessage("网路连接失败，请先设置好网络");
            noNetWorkBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            noNetWorkBuilder.setCancelable(true);
            noNetWorkBuilder.create().show();
            return;
        }
        loadingDialog.setMessage("请稍后");
        loadingDialog.show();
        // The device UUID from InfoUtil identifies the user, so repeated taps on one device send
        // the same id.
        ApiManager.getAlbeVelAPI().quickUser("native_user", "quick", InfoUtil.getUUID(getActivity()), new Callback<UserInfoResult>() {
            @Override
            public void success(UserInfoResult userInfoResult, Response response) {
                // ret 1 means success; any other value shows the server's msg, and a transport
                // failure shows a fixed message.
                if (userInfoResult.ret == 1) {
                    //注册小米推送账号
                    MiPushClient.setUserAccount(MoeApplication.getApplication(), userInfoResult.data.userid, null);

                    // Clearing the first-load flag makes the next launch take the timed,
                    // logo-showing path instead of the instant one.
                    CacheManager.getInstance().saveIsFirstLoad(false);
                    loadingDialog.dismiss();
                    LoginManager.getInstance().saveBind(true);
                    LoginManager.getInstance().saveUserInfo(userInfoResult.data);
                    // The login saved above stands even if the chat login that follows fails.
                    imLogin(userInfoResult.data);
                } else {
                    loadingDialog.dismiss();
                    ToastUtils.showShortToast(MoeApplication.getApplication(), userInfoResult.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loadingDialog.dismiss();
                ToastUtils.showShortToast(getActivity(), "请求失败");
            }
        });
    }

    /**
     * Logs the given user into the chat server with its userid and hxpwd, then opens
     * MainTabActivity; the user info is saved again on success.
     */
    public void imLogin(final UserInfo userInfo) {
        loadingDialog.setMessage("正在登录聊天服务器");
        EMChatManager.getInstance().login(userInfo.userid, userInfo.getHxpwd(), new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // A failed nickname update is only logged and does not stop the login.
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
                        userInfo.nickname);
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                // The dialog, toast and activity switch are posted to the main thread.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        LoginManager.getInstance().saveBind(true);
                        LoginManager.getInstance().saveUserInfo(userInfo);
                        ToastUtils.showShortToast(MoeApplication.getApplication(), "登录成功");
                        Intent intent = new Intent(getActivity(), MainTabActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                // On a chat error the dialog closes and the returned message is shown; the user
                // stays on this screen with the start button.
                loadingDialog.dismiss();
                ToastUtils.showShortToast(getContext(), s);
            }
        });
    }
}
