/*
 * Gives every app test a shared harness. Before each test, one StubServer, started lazily, is
 * reset and installed as the proxy, so tests share a process-wide server but not its state. The
 * static helpers drive the app the way its screens would. cacheConfig and login put state into the
 * app's singletons, receive and receiveCommand push chat messages through the chat manager, and
 * waitFor pumps the main looper until an asynchronous answer has landed.
 */
package com.albevel.moe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.api.model.result.ConfigResult;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.data.MessageExt;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import stubserver.Account;
import stubserver.StubServer;

/**
 * A test of the app under Robolectric, with the server stand-in as the JVM's HTTP proxy, fresh
 * for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Shared by all tests in the JVM. It is created on the first startServer and reused
     * afterwards, so only reset keeps one test's data from reaching the next.
     */
    protected static StubServer server;

    /**
     * For the chat hub's calls that a test makes: an error fails the test.
     */
    public static final EMCallBack FAIL_ON_ERROR = new EMCallBack() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String message) {
            // Only the message is kept; the error code is dropped from the AssertionError.
            throw new AssertionError(message);
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    };

    @Before
    public void startServer() throws IOException {
        // The first test pays for starting the server, and later tests reuse the same instance.
        if (server == null) {
            server = StubServer.start();
        }
        // Clears what the previous test left on the shared server, so accounts and records start
        // empty.
        server.reset();
        server.useAsProxy();
    }

    /**
     * Runs the main looper until the condition holds: server answers come from Retrofit's own
     * threads, then through the main looper. The fake clock moves on meanwhile, as background
     * loopers (Picasso's) wait on it.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock deadline of 15 seconds. The looper's fake clock can't serve here, because
        // idleFor moves it on every pass.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each pass moves the fake clock 10 ms, so 100 passes advance scheduled main-looper
            // tasks by one second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // A real sleep lets Retrofit's worker threads finish and post their answers to the
                // main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption becomes an unchecked failure, so callers and lambdas need no throws
                // clause.
                throw new AssertionError(e);
            }
        }
        // Runs whatever the satisfying answer posted afterwards, so callers can assert on its
        // follow-up UI work.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Caches the server's config, as the splash does.
     */
    public static void cacheConfig() {
        ApiManager.getAlbeVelAPI().getConfigInfo("native", "getconfig", new Callback<ConfigResult>() {
            @Override
            public void success(ConfigResult result, Response response) {
                CacheManager.getInstance().setConfigInfo(result.data);
            }

            @Override
            public void failure(RetrofitError error) {
                // The callback runs on the main looper, so the rethrown error surfaces through
                // waitFor's idling and fails the test before the timeout.
                throw error;
            }
        });
        // Loops until the success callback has stored the config data.
        waitFor("the config", () -> CacheManager.getInstance().getConfigInfo() != null);
    }

    /**
     * Logs a server user in as the app does after its login screen: saved and on the chat server.
     */
    public static UserInfo login(Account.User user) {
        // The Gson round trip copies the fields that Account.User and UserInfo share by JSON name;
        // fields found on only one side are dropped or left at their defaults.
        UserInfo userInfo = new Gson().fromJson(new Gson().toJson(user), UserInfo.class);
        LoginManager.getInstance().saveUserInfo(userInfo);
        // The chat login uses the server user's hxpwd, and any error fails the test through
        // FAIL_ON_ERROR.
        EMChatManager.getInstance().login(user.userid, user.hxpwd, FAIL_ON_ERROR);
        return userInfo;
    }

    /**
     * What another user's app sends: the text with its sender's profile.
     */
    public static void receive(Account.User from, EMMessage.ChatType type, String to, String text) {
        // Built as an outgoing message, but setFrom overrides the sender so it carries the other
        // user's id.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(type);
        message.setFrom(from.userid);
        message.setReceipt(to);
        message.addBody(new TextMessageBody(text));
        MessageExt ext = new MessageExt();
        ext.userid = from.userid;
        ext.nickname = from.nickname;
        ext.headurl = from.headurl;
        // The sender's id, nickname and head URL travel together as a single JSON string under the
        // "ext" attribute.
        message.setAttribute("ext", new Gson().toJson(ext));
        deliver(message);
    }

    /**
     * What another user's app sends as a command: the action and its "data".
     */
    public static void receiveCommand(Account.User from, String to, String action, Object data) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setFrom(from.userid);
        message.setReceipt(to);
        message.addBody(new CmdMessageBody(action));
        // Any object is serialized with Gson; a null data value is stored as the JSON text "null".
        message.setAttribute("data", new Gson().toJson(data));
        deliver(message);
    }

    private static void deliver(EMMessage message) {
        // Sending through the chat manager is how the message reaches the app here. idle then runs
        // the listeners that the delivery posted, so callers can assert right after receive
        // returns.
        EMChatManager.getInstance().sendMessage(message, FAIL_ON_ERROR);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The action of the last command message sent to a user, or null.
     */
    public static String lastCommandTo(Account.User user) {
        List<EMMessage> commands = EMChatManager.getInstance().getCommandsTo(user.userid);
        // The action of the final command in the list; an empty list gives null instead of an
        // index error.
        return commands.isEmpty() ? null : ((CmdMessageBody) commands.get(commands.size() - 1).getBody()).action;
    }
}
