/*
 * Registers a new account by phone number. The user first requests an SMS code, then submits
 * phone, password, nickname and code. On success the activity returns the server's user data to
 * its caller. Both requests are asynchronous callbacks sharing one loading dialog, which every
 * callback dismisses on both success and failure.
 */
package com.albevel.moe.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmevan.albevel.R;
import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.result.BaseResult;
import com.albevel.moe.api.model.result.UserInfoResult;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.ui.base.MoeBaseActivity;
import com.albevel.moe.utils.InfoUtil;
import com.albevel.moe.utils.ToastUtils;
import com.albevel.moe.view.dialog.LoadingDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterActivity extends MoeBaseActivity implements View.OnClickListener {

    private EditText phone_view, pwd_view, nickname_view, sms_view;
    private Button bt_reget_view, bt_reg;
    private Context mContext;
    /**
     * Created once in initUI and reused by both requests.
     */
    private LoadingDialog loadingDialog;
    public static final String ACTION_LOGIN = "moe_action_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initSystemBar(findViewById(R.id.ll_root));
        mContext = this;
        initUI();
    }

    private void initUI() {
        ((TextView) findViewById(R.id.header_title_text)).setText("注册");
        ImageView btnBack = (ImageView) findViewById(R.id.header_title_back);
        btnBack.setOnClickListener(this);
        phone_view = (EditText) findViewById(R.id.tv_phone);
        pwd_view = (EditText) findViewById(R.id.tv_pwd);
        nickname_view = (EditText) findViewById(R.id.tv_nickname);
        sms_view = (EditText) findViewById(R.id.tv_sms);
        bt_reget_view = (Button) findViewById(R.id.bt_reget);
        bt_reg = (Button) findViewById(R.id.bt_reg);
        bt_reg.setOnClickListener(this);
        bt_reget_view.setOnClickListener(this);
        loadingDialog = new LoadingDialog(RegisterActivity.this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.header_title_back:
                onBackPressed();
                break;
            // Fields are checked in on-screen order; the first empty one shows its prompt and
            // break stops further checks, so only one message appears.
            case R.id.bt_reg:
                String bindphone = phone_view.getText().toString().trim();
                if (TextUtils.isEmpty(bindphone)) {
                    ToastUtils.showShortToast(RegisterActivity.this, "请输入手机号");
                    break;
                }

                String pwd = pwd_view.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showShortToast(RegisterActivity.this, "请输入密码");
                    break;
                }
                String nickname = nickname_view.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showShortToast(RegisterActivity.this, "请输入昵称");

                    break;
                }
                String code = sms_view.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShortToast(RegisterActivity.this, "请输入验证码");
                    break;
                }
                register(bindphone, pwd, nickname, code);
                break;
            // Only the phone number is needed to request a code.
            case R.id.bt_reget:
                String phone = phone_view.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortToast(RegisterActivity.this, "请输入手机号");
                } else {
                    getBindCode(phone);
                }
                break;
        }
    }

    private void getBindCode(String phone) {
        loadingDialog.show();
        // The device UUID from InfoUtil is sent with both requests alongside the phone number.
        ApiManager.getAlbeVelAPI().getBindCode("native_user", "getBindCode", InfoUtil.getUUID(this), phone, new Callback<BaseResult>() {

            @Override
            public void success(BaseResult baseResult, Response response) {
                // Any successful response starts the cooldown; baseResult's contents are not
                // checked.
                bt_reget_view.setClickable(false);
                bt_reget_view.setEnabled(false);
                final String text = bt_reget_view.getText().toString();
                // Sixty-second countdown ticking each second; the label shows whole seconds by
                // integer division, so 45600 ms left reads (45s), and onFinish restores the label
                // saved just before and re-enables the button.
                new CountDownTimer(1000 * 60, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        bt_reget_view.setText("(" + millisUntilFinished / 1000 + "s)");
                    }

                    @Override
                    public void onFinish() {
                        bt_reget_view.setText(text);
                        bt_reget_view.setEnabled(true);
                        bt_reget_view.setClickable(true);
                    }
                }.start();
                loadingDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the button stays enabled, so the user can ask again at once, and no
                // message is shown.
                loadingDialog.dismiss();
            }
        });
    }

    private void register(String phone, String pwd, String nickname, String code) {

        loadingDialog.show();
        ApiManager.getAlbeVelAPI().dobind("native_user", "dobind", InfoUtil.getUUID(this), phone, pwd, nickname, code, new Callback<UserInfoResult>() {
            @Override
            public void success(UserInfoResult userInfo, Response response) {
                loadingDialog.dismiss();
                // ret 1 means registered: userInfo.data goes back under userinfo with RESULT_OK;
                // any other ret shows the server's msg and keeps the form open.
                if (userInfo.ret == 1) {
                    ToastUtils.showShortToast(MoeApplication.getApplication(), "注册成功");
                    Intent intent = new Intent();
                    intent.putExtra("userinfo", userInfo.data);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showShortToast(MoeApplication.getApplication(), userInfo.msg);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // Request errors end here with a generic network message; the form stays filled
                // for another try.
                loadingDialog.dismiss();
                ToastUtils.showShortToast(MoeApplication.getApplication(), "网络错误");
            }
        });
    }
}
