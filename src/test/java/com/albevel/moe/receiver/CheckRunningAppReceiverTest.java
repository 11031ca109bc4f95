/*
 * Drives the running-app watcher by faking usage stats. inFront records a foreground move for a
 * package and broadcasts the check action. The test registers the game for a logged-in user and
 * brings it to the front. It expects the small and danmaku windows, an upload task for the package
 * and chat-room membership. It then brings another package to the front and expects the windows,
 * the task and the membership to go.
 */
package com.albevel.moe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.albevel.moe.AppTest;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.data.AppDownloadBean;
import com.albevel.moe.floatwindow.FloatWindowDanmu;
import com.albevel.moe.floatwindow.FloatWindowSmallView;
import com.albevel.moe.ui.MainTabActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.ralmevan.albevel.R;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import stubserver.Account;

/**
 * The watcher of the running app shows the float window over a game launched from the app,
 * and removes it, leaving the game's room, when another app comes to the front.
 */
public class CheckRunningAppReceiverTest extends AppTest {

    private static final String GAME = "com.example.game";

    private static void inFront(String packageName) {
        Context app = RuntimeEnvironment.getApplication();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is stamped one second before now, so it comes before the broadcast that
        // triggers the check.
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // The receiver's delivery and its follow-up work go through the main looper, which waitFor
        // pumps.
        app.sendBroadcast(new Intent(MainTabActivity.CHECK_ACTION));
    }

    private static List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    @Test
    public void gameInFrontShowsTheWindowsAndReportsTimeUntilItLeaves() {
        Account.User me = server.accounts.newUser("玩家");
        login(me);
        AppDownloadBean bean = new AppDownloadBean();
        bean.appId = "7";
        bean.packageName = GAME;
        // No roomId is set here. The test reads the room id back from the database after the game
        // comes to the front, so it gets filled in along the way.
        MoeApplication.dao.savePackageName(bean);

        inFront(GAME);
        // Expects two windows: the small view at index 0 and the danmaku window at index 1.
        waitFor("the windows", () -> windows().size() == 2);
        assertTrue(windows().get(0) instanceof FloatWindowSmallView);
        assertTrue(windows().get(1) instanceof FloatWindowDanmu);
        assertEquals(GAME, MoeApplication.uploadTask.getPackid());
        String roomId = MoeApplication.dao.queryPackage2(GAME).roomId;
        assertTrue(EMChatManager.getInstance().getChatRoom(roomId).getMembers().contains(me.userid));
        receive(server.accounts.newUser("Bob"), EMMessage.ChatType.ChatRoom, roomId, "开黑吗");
        // 1500 ms of fake time lets the room message scroll into the danmaku view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        DanmakuView danmaku = (DanmakuView) windows().get(1).findViewById(R.id.danmu_float);
        assertEquals("开黑吗", danmaku.getCurrentVisibleDanmakus().get(0).text);

        inFront("com.example.other");
        // A different package in front must remove both windows.
        waitFor("the windows to go", () -> windows().isEmpty());
        assertNull(MoeApplication.uploadTask);
        // Leaving the room is asynchronous, so the test waits for it separately.
        waitFor("leaving the room", () -> !EMChatManager.getInstance().getChatRoom(roomId).getMembers().contains(me.userid));
    }
}
