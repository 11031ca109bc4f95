/*
 * Covers SplashActivity and WelcomeActivity: the first launch clears any login and makes a quick
 * account, later launches play the cached logos and open the tabs, leaving early starts nothing,
 * and a missing network, a refused quick login and a chat login elsewhere each show their message.
 * Delays run on virtual time by advancing the main looper with idle, while Thread.sleep is used
 * where background threads must also move forward.
 */
package com.albevel.moe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.albevel.moe.AppTest;
import com.albevel.moe.api.model.ConfigInfo;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.LoginManager;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.ralmevan.albevel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Account;
import stubserver.StubServer;

/**
 * The splash, its quick account, and the splash after a chat login elsewhere.
 */
public class SplashTest extends AppTest {

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due; idle(0)
        // runs only what is already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void firstLaunchLogsOutThenMakesAQuickAccountAndOpensTheTabs() {
        // A user logged in before the first launch must be logged out as soon as the splash runs.
        login(server.accounts.newUser("旧用户"));
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        idle(0);
        assertNull(LoginManager.getInstance().getUserInfo());
        View start = activity.findViewById(R.id.btn_start);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        waitFor("the tabs", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        UserInfo user = LoginManager.getInstance().getUserInfo();
        assertEquals(1, user.isquick);
        assertEquals(user.userid, EMChatManager.getInstance().getCurrentUser());
        // Starting must clear the first-load flag, and the config fetched afterwards must give the
        // dingdong top nav three entries.
        assertFalse(CacheManager.getInstance().getIsFirstLoad());
        waitFor("the config", () -> CacheManager.getInstance().getConfigInfo() != null);
        assertEquals(3, CacheManager.getInstance().getConfigInfo().topnav.get("dingdong").size());
    }

    @Test
    public void laterLaunchShowsTheCachedLogosThenOpensTheTabs() {
        // Clearing first-load and caching two logo urls makes the splash show logos instead of the
        // start button.
        CacheManager.getInstance().saveIsFirstLoad(false);
        ConfigInfo config = new ConfigInfo();
        config.startlogos = Arrays.asList(StubServer.imageUrl("a"), StubServer.imageUrl("b"));
        CacheManager.getInstance().setConfigInfo(config);
        login(server.accounts.newUser("小红"));

        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        ImageView logo = (ImageView) activity.findViewById(R.id.iv_ad);
        assertEquals(View.VISIBLE, logo.getVisibility());
        waitFor("the first logo", () -> logo.getDrawable() != null);
        // 2 * 2000 + 1000 + 1000 is 6000 ms of virtual time, enough for both logos and the move to
        // the tabs as the assertions check.
        idle(2 * 2000 + 1000 + 1000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_start).getVisibility());
        assertTrue(activity.isFinishing());
        assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backBeforeTheDelayStopsTheLogosAndOpensNothing() throws Exception {
        CacheManager.getInstance().saveIsFirstLoad(false);
        ConfigInfo config = new ConfigInfo();
        config.startlogos = Arrays.asList(StubServer.imageUrl("a"), StubServer.imageUrl("b"));
        CacheManager.getInstance().setConfigInfo(config);
        login(server.accounts.newUser("小红"));
        // Crashes from any thread are collected in place of the default handler, which the finally
        // block restores so later tests keep normal crash handling.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
            // The sleep lets background loading get under way before both activities are
            // destroyed, so their pending work must notice the destroy.
            Thread.sleep(500);
            idle(0);
            splash.pause().stop().destroy();
            welcome.pause().stop().destroy();
            // After the same 6000 ms of virtual time that opens the tabs normally, neither
            // destroyed activity may start anything or throw.
            Thread.sleep(2500);
            idle(2 * 2000 + 1000 + 1000);
            assertNull(shadowOf(splash.get()).getNextStartedActivity());
            assertNull(shadowOf(welcome.get()).getNextStartedActivity());
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void startButtonWithoutNetworkOrRefusedShowsWhy() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, so the start button must show the network dialog
        // instead of contacting the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        idle(0);
        activity.findViewById(R.id.btn_start).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网路连接失败，请先设置好网络", shadowOf(dialog).getMessage().toString());

        // The network is restored and the quick-account call is made to answer code 0 with a
        // message, which must appear as a toast with no user saved and the splash kept open.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.on("native_user", "quick", request -> StubServer.result(0, "服务器维护中"));
        activity.findViewById(R.id.btn_start).performClick();
        waitFor("the refusal", () -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(LoginManager.getInstance().getUserInfo());
    }

    @Test
    public void chatLoginElsewhereShowsTheConflictOverTheSplash() {
        Account.User user = server.accounts.newUser("小刚");
        login(user);
        // The conflict must log the chat out and start WelcomeActivity with isConflict true from
        // the application.
        EMChatManager.getInstance().notifyConflict();
        assertFalse(EMChat.getInstance().isLoggedIn());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isConflict", false));

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.connect_conflict), shadowOf(dialog).getMessage().toString());
        // After 4000 ms of virtual time the welcome screen must have finished and started its next
        // activity.
        idle(2000 + 1000 + 1000);
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
