/*
 * Signs a user in in two stages. The app's API first checks the phone number and password, and the
 * UserInfo it returns is then used to log in to the EaseMob chat server with the user's own chat
 * password. Only after both succeed is the account bound for push, stored in LoginManager and the
 * screen closed. Registration runs RegisterActivity for a result, and a returned user skips the
 * API step and goes straight to the chat login. One LoadingDialog spans both stages: it is shown
 * before the first call and dismissed on every failure path or on final success.
 */
package com.albevel.moe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.api.model.result.UserInfoResult;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.ui.base.MoeBaseActivity;
import com.albevel.moe.utils.InfoUtil;
import com.albevel.moe.utils.ToastUtils;
import com.albevel.moe.view.dialog.LoadingDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.ralmevan.albevel.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Login by phone number and password, or by a new account from RegisterActivity. The user is
 * saved once the chat server accepts them too, and the screen closes.
 */
public class LoginActivity extends MoeBaseActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to recognise the registration result.
     */
    private static final int REQUEST_REGISTER = 1;

    private EditText phoneEt, pwdEt;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initSystemBar(findViewById(R.id.ll_root));
        ((TextView) findViewById(R.id.header_title_text)).setText("登录");
        findViewById(R.id.header_title_back).setOnClickListener(this);
        phoneEt = (EditText) findViewById(R.id.et_phone);
        pwdEt = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_title_back:
                onBackPressed();
                break;
            case R.id.bt_login:
                // Both fields are trimmed, so input of only spaces counts as empty and is stopped
                // with a toast before any network call.
                String phone = phoneEt.getText().toString().trim();
                String pwd = pwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortToast(this, "请输入手机号");
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showShortToast(this, "请输入密码");
                } else {
                    login(phone, pwd);
                }
                break;
            case R.id.tv_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
                break;
        }
    }

    /**
     * ret 1 goes on to the chat login; any other ret shows the server's msg.
     */
    private void login(String phone, String pwd) {
        loadingDialog.setMessage("请稍后");
        loadingDialog.show();
        // The device UUID is sent along with the credentials. Retrofit delivers asynchronous
        // callbacks on the Android main thread, so the dialog and toasts below are touched
        // directly.
        ApiManager.getAlbeVelAPI().login("native_user", "login", InfoUtil.getUUID(this), phone, pwd, new Callback<UserInfoResult>() {
            @Override
            public void success(UserInfoResult result, Response response) {
                // On success the dialog stays up, because imLogin carries on with it and changes
                // its message.
                if (result.ret == 1) {
                    imLogin(result.data);
                } else {
                    loadingDialog.dismiss();
                    // Toasts here use the application context, so they can still be shown if this
                    // activity has gone by the time the reply arrives.
                    ToastUtils.showShortToast(MoeApplication.getApplication(), result.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loadingDialog.dismiss();
                ToastUtils.showShortToast(MoeApplication.getApplication(), "网络错误");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled registration, or one that returns no data, does nothing; the "userinfo"
        // extra is cast straight to UserInfo.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            UserInfo userInfo = (UserInfo) data.getSerializableExtra("userinfo");
            // This path never passes through login, which is where the dialog is normally shown.
            loadingDialog.show();
            imLogin(userInfo);
        }
    }

    private void imLogin(final UserInfo userInfo) {
        loadingDialog.setMessage("正在登录聊天服务器");
        // EaseMob calls back on its own thread, which is why every UI step below is wrapped in
        // runOnUiThread.
        EMChatManager.getInstance().login(userInfo.userid, userInfo.getHxpwd(), new EMCallBack() {
            @Override
            public void onSuccess() {
                // The chat nickname is updated in the callback itself, before the switch to the UI
                // thread.
                EMChatManager.getInstance().updateCurrentUserNick(userInfo.nickname);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // The push account, bind flag and stored user are all saved before finish,
                        // so they are in place by the time this screen closes.
                        MiPushClient.setUserAccount(MoeApplication.getApplication(), userInfo.userid, null);
                        LoginManager.getInstance().saveBind(true);
                        LoginManager.getInstance().saveUserInfo(userInfo);
                        ToastUtils.showShortToast(MoeApplication.getApplication(), "登录成功");
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // Shows the chat server's own error text; unlike the other toasts here, it
                        // uses the activity as context.
                        ToastUtils.showShortToast(LoginActivity.this, message);
                    }
                });
            }
        });
    }
}
