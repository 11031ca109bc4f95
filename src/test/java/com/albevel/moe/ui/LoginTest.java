/*
 * Drives LoginActivity and RegisterActivity by typing into fields and clicking, reading the latest
 * toast after each step to check validation, then checking that LoginManager holds the saved user
 * and that the chat SDK's current user matches it. The register test follows the whole hand-off:
 * login starts register for a result, the result intent is passed back, and login then finishes
 * with the new account. The stub server provides the accounts and the SMS bind code.
 */
package com.albevel.moe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.albevel.moe.AppTest;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.config.LoginManager;
import com.easemob.chat.EMChatManager;
import com.ralmevan.albevel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Account;

/**
 * Login by phone, and a new account from the register screen.
 */
public class LoginTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void loginChecksTheFieldsThenLogsInAndCloses() {
        // The phone number and password are set on the server's account so the login below has
        // real credentials to match.
        Account.User user = server.accounts.newUser("阿强");
        user.phonenum = "13800000001";
        user.password = "secret";
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        // Each click stops at the first empty field, phone before password, so each toast names
        // one missing field.
        click(activity, R.id.bt_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_phone, "13800000001");
        click(activity, R.id.bt_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_pwd, "wrong");
        click(activity, R.id.bt_login);
        waitFor("the refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected login must leave no user saved.
        assertNull(LoginManager.getInstance().getUserInfo());

        type(activity, R.id.et_pwd, "secret");
        click(activity, R.id.bt_login);
        waitFor("the login", activity::isFinishing);
        UserInfo saved = LoginManager.getInstance().getUserInfo();
        assertEquals(user.userid, saved.userid);
        // isquick 0 marks a password login, as opposed to a quick account.
        assertEquals(0, saved.isquick);
        assertEquals(user.userid, EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void registerChecksInScreenOrderLocksTheCodeAndHandsTheUserToLogin() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_register);
        // The register intent is kept so it can be passed back later with receiveResult as the
        // request that produced the result.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();

        String[] missing = {"请输入手机号", "请输入密码", "请输入昵称", "请输入验证码"};
        int[] fields = {R.id.tv_phone, R.id.tv_pwd, R.id.tv_nickname, R.id.tv_sms};
        // The register button is clicked before field i is filled, so each toast must name the
        // first field still empty; the fields get a phone, a password, a nickname and the wrong
        // code "0000".
        for (int i = 0; i < fields.length; i++) {
            click(activity, R.id.bt_reg);
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
            type(activity, fields[i], i == 0 ? "13900000002" : i == 1 ? "pw" : i == 2 ? "新人" : "0000");
        }

        Button code = (Button) activity.findViewById(R.id.bt_reget);
        String label = code.getText().toString();
        code.performClick();
        // While the countdown runs the button is disabled; after 1 s of main looper time its label
        // must match "(5Ns)", meaning 50 to 59 seconds left, and after 60 s more it is enabled
        // again with its old label.
        waitFor("the code", () -> !code.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(code.getText().toString().matches("\\(5\\ds\\)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(code.isEnabled());
        assertEquals(label, code.getText().toString());

        click(activity, R.id.bt_reg);
        waitFor("the wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // bindCode returns the code the stub server issued for this phone, which replaces the
        // wrong "0000".
        type(activity, R.id.tv_sms, server.accounts.bindCode("13900000002"));
        click(activity, R.id.bt_reg);
        waitFor("the account", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Feeding the register result back to login must log the new account in and close the
        // login screen.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        waitFor("the login", login::isFinishing);
        UserInfo saved = LoginManager.getInstance().getUserInfo();
        assertEquals("13900000002", saved.phonenum);
        assertEquals("新人", saved.nickname);
        assertEquals(saved.userid, EMChatManager.getInstance().getCurrentUser());
    }
}
