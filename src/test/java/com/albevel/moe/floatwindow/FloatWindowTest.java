/*
 * Tests the floating windows shown over a game. Each test logs in, registers a game package with
 * its room, marks it current and shows the float window. Windows are then read straight from
 * Robolectric's window-manager shadow. Taps, list clicks and dialogs drive the small view, the big
 * view with its history, contact and chat panels, the danmaku window and the friend and team
 * request dialogs, while the stub server and chat manager answer. idle moves the main looper's
 * fake clock, which runs posted UI work and lets danmaku scroll into view.
 */
package com.albevel.moe.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.moe.AppTest;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.FriendManager;
import com.albevel.moe.config.GroupManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.data.AppDownloadBean;
import com.albevel.moe.data.FriendActionMsg;
import com.albevel.moe.data.GroupActionMsg;
import com.albevel.moe.db.dao.UserDao;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.ralmevan.albevel.R;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import stubserver.Account;

/**
 * The float window over a running game, its danmaku and the requests it shows.
 */
public class FloatWindowTest extends AppTest {

    private static final String GAME = "com.example.game";
    /**
     * Derived from GAME, so it is "room-com.example.game".
     */
    private static final String ROOM = "room-" + GAME;

    private Context app;
    private Account.User me;
    private Account.User bob;

    /**
     * JUnit runs the superclass's startServer first, so the accounts below are made on a freshly
     * reset server.
     */
    @Before
    public void gameInFront() {
        app = RuntimeEnvironment.getApplication();
        me = server.accounts.newUser("我");
        bob = server.accounts.newUser("Bob");
        login(me);
        AppDownloadBean bean = new AppDownloadBean();
        bean.appId = "7";
        bean.packageName = GAME;
        bean.roomId = ROOM;
        // The saved row ties GAME to ROOM and app id "7", and curPackageName marks GAME as the
        // running game before showFloatWindow is called.
        MoeApplication.dao.savePackageName(bean);
        MoeApplication.curPackageName = GAME;
        FloatWindowManager.getInstance().showFloatWindow(app);
        // idle(0) runs the tasks due now without moving the fake clock.
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<View> windows() {
        // getViews lists every view currently added as a window through this window manager.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * Returns the first shown window of the given type, or null when there is none; tests also use
     * it to assert that a window is absent.
     */
    private <T extends View> T window(Class<T> type) {
        for (View view : windows()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * A down and an up at point (10, 10), 50 ms apart, make a tap; idle(0) then runs the click
     * work the view posted.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(0);
    }

    /**
     * getView is called with no recycled view, so each row is inflated from the adapter's current
     * data even though the list was never laid out. Two rows give "我的队伍;Bob;".
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(((TextView) row.findViewById(R.id.name)).getText()).append(';');
        }
        return names.toString();
    }

    /**
     * The tap must swap the small window for the big one, and both assertions check that swap.
     */
    private FloatWindowBigView openBigWindow() {
        tap(window(FloatWindowSmallView.class));
        FloatWindowBigView big = window(FloatWindowBigView.class);
        assertNotNull(big);
        assertEquals(null, window(FloatWindowSmallView.class));
        return big;
    }

    @Test
    public void tapOpensTheBigWindowWithRoomHistoryAndContacts() {
        FloatWindowBigView big = openBigWindow();
        assertEquals(ROOM, big.chatView.getToChatUsername());
        assertTrue(EMChatManager.getInstance().getChatRoom(ROOM).getMembers().contains(me.userid));

        EMGroup team = EMGroupManager.getInstance().getGroup(GroupManager.getInstance().getGroupId(GAME));
        big.findViewById(R.id.rb_history).performClick();
        ListView history = (ListView) big.chatHistoryView.findViewById(R.id.list);
        // Before any message, the history holds one entry. After Bob's private message it holds
        // two, with the team first.
        assertEquals(1, history.getAdapter().getCount());
        receive(bob, EMMessage.ChatType.Chat, me.userid, "来组队");
        EMConversation first = (EMConversation) history.getAdapter().getItem(0);
        assertEquals(team.getGroupId(), first.getUserName());
        assertEquals("我的队伍;Bob;", names(history));

        // Bob is stored locally as a friend. He logs in only so that the room join is made as him,
        // and then the test switches back to me.
        UserInfo friend = new Gson().fromJson(new Gson().toJson(bob), UserInfo.class);
        friend.isFriend = true;
        new UserDao(app).saveOrUpdate(friend);
        login(bob);
        EMChatManager.getInstance().joinChatRoom(ROOM, FAIL_ON_ERROR);
        login(me);
        big.findViewById(R.id.rb_contact).performClick();
        ListView contacts = (ListView) big.gameFriendView.findViewById(R.id.list);
        // The contact list loads asynchronously, so the test waits until Bob's row appears.
        waitFor("the friend in the room", () -> contacts.getAdapter().getCount() == 1);
        assertEquals("Bob;", names(contacts));

        // The back key on the big view collapses it back to the small window.
        big.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertNotNull(window(FloatWindowSmallView.class));
        assertEquals(null, window(FloatWindowBigView.class));
    }

    @Test
    public void teamInfoShowsMembersAndLetsTheOwnerRemoveOne() throws Exception {
        // The id is read while me is logged in, so Bob then joins me's team.
        String teamId = GroupManager.getInstance().getGroupId(GAME);
        login(bob);
        EMGroupManager.getInstance().joinGroup(teamId);
        FloatWindowBigView big = openBigWindow();
        // Built while Bob, a plain member, is logged in, the info view shows "退出". Opened later by
        // the owner, it shows "解散".
        assertEquals("退出", text(new FloatGroupInfoView(app, big, teamId), R.id.btn_exit_group));
        login(me);

        big.findViewById(R.id.rb_history).performClick();
        // Row 0 of the history is the team, so this opens the team chat.
        shadowOf((ListView) big.chatHistoryView.findViewById(R.id.list)).performItemClick(0);
        assertEquals(teamId, big.chatView.getToChatUsername());
        big.chatView.findViewById(R.id.tv_group_info).performClick();
        FloatGroupInfoView info = big.groupInfoView;
        assertEquals("解散", text(info, R.id.btn_exit_group));
        ListView members = (ListView) info.findViewById(R.id.list);
        // Members load asynchronously: me first, then Bob.
        waitFor("the members", () -> members.getAdapter().getCount() == 2);
        assertEquals("我;Bob;", names(members));

        // Row 1 is Bob. The owner's member dialog must show the remove button.
        shadowOf(members).performItemClick(1);
        View remove = ShadowDialog.getLatestDialog().findViewById(R.id.remove_user);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // The removal reaches the group asynchronously.
        waitFor("the removal", () -> !EMGroupManager.getInstance().getGroup(teamId).getMembers().contains(bob.userid));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Joins the texts of the danmaku currently visible, for example "冲啊;集合;".
     */
    private static String texts(DanmakuView view) {
        StringBuilder texts = new StringBuilder();
        for (BaseDanmaku item : view.getCurrentVisibleDanmakus()) {
            texts.append(item.text).append(';');
        }
        return texts.toString();
    }

    @Test
    public void messagesScrollOverTheGamePerTheSwitches() {
        DanmakuView danmaku = (DanmakuView) window(FloatWindowDanmu.class).findViewById(R.id.danmu_float);
        receive(bob, EMMessage.ChatType.ChatRoom, ROOM, "冲啊");
        receive(bob, EMMessage.ChatType.ChatRoom, ROOM, "集合");
        // 1500 ms of fake time lets both room messages scroll into view.
        idle(1500);
        assertEquals("冲啊;集合;", texts(danmaku));

        // After this show–remove–show sequence, the danmaku view is looked up again rather than
        // reused.
        FloatWindowManager.getInstance().showFloatWindow(app);
        FloatWindowManager.getInstance().removeFloatWindow(app);
        FloatWindowManager.getInstance().showFloatWindow(app);
        idle(0);
        danmaku = (DanmakuView) window(FloatWindowDanmu.class).findViewById(R.id.danmu_float);
        // The room switch is turned off through preferences, and commit writes it synchronously.
        // The next room message must not scroll, while the private one still does.
        app.getSharedPreferences(CacheManager.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(CacheManager.SHOW_DANMU_ROOM, false).commit();
        receive(bob, EMMessage.ChatType.ChatRoom, ROOM, "撤退");
        receive(bob, EMMessage.ChatType.Chat, me.userid, "私聊");
        idle(1500);
        assertEquals("私聊;", texts(danmaku));
    }

    @Test
    public void withoutTheOverlayPermissionOnlyAToastShows() {
        // The existing window is removed first, so an empty window list afterwards is due only to
        // the permission.
        FloatWindowManager.getInstance().removeFloatWindow(app);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Marks the overlay operation as ignored for this app's uid and package, which denies the
        // permission.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_IGNORED);
        FloatWindowManager.getInstance().showFloatWindow(app);
        assertEquals("萌玩悬浮窗权限没有打开", ShadowToast.getTextOfLatestToast());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void serviceWatchesTheScreenWithOneReceiver() {
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create();
        // Two start commands on one service. Only one SCREEN_ON receiver may be registered, so a
        // repeated start must not register another.
        service.startCommand(0, 1).startCommand(0, 2);
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf((Application) app).getRegisteredReceivers()) {
            // Counts each registered receiver whose filter has the SCREEN_ON action.
            receivers += wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON) ? 1 : 0;
        }
        assertEquals(1, receivers);
        service.destroy();
    }

    @Test
    public void friendAndTeamRequestsShowDialogsOrAnswerThemselves() {
        FriendActionMsg friendRequest = new FriendActionMsg();
        // Bob's profile, copied into UserInfo through Gson, is the request's sender.
        friendRequest.fromUser = new Gson().fromJson(new Gson().toJson(bob), UserInfo.class);
        // The server records Bob's invitation, so the app's agreement can succeed there too.
        server.friends.invite(bob.userid, me.userid);
        receiveCommand(bob, me.userid, FriendManager.FRIEND_INVATE_ACTION, friendRequest);
        Dialog friendDialog = ShadowDialog.getLatestDialog();
        assertEquals("Bob想加你为好友，是否通过？", text(friendDialog.findViewById(R.id.tv_content).getRootView(), R.id.tv_content));
        friendDialog.findViewById(R.id.btn_postive).performClick();
        waitFor("the saved friend", () -> new UserDao(app).queryUserInfo(bob.userid) != null);
        assertTrue(new UserDao(app).queryUserInfo(bob.userid).isFriend);
        // Agreeing sends a FRIEND_AGREE_ACTION command back to Bob.
        assertEquals(FriendManager.FRIEND_AGREE_ACTION, lastCommandTo(bob));
        assertTrue(server.friends.isFriend(me.userid, bob.userid));

        GroupActionMsg teamRequest = new GroupActionMsg();
        teamRequest.fromUser = friendRequest.fromUser;
        teamRequest.packageName = GAME;
        // The invitation must name Bob's team, so its id is read while Bob is logged in.
        login(bob);
        teamRequest.groupId = GroupManager.getInstance().getGroupId(GAME);
        login(me);
        receiveCommand(bob, me.userid, GroupManager.GROUP_INVATE_ACTION, teamRequest);
        Dialog teamDialog = ShadowDialog.getLatestDialog();
        assertEquals("Bob邀请组队，是否加入", text(teamDialog.findViewById(R.id.tv_content).getRootView(), R.id.tv_content));
        teamDialog.findViewById(R.id.btn_postive).performClick();
        waitFor("the team", () -> GroupManager.getInstance().hasGroup(GAME));
        assertEquals(GroupManager.GROUP_AGREE_ACTION, lastCommandTo(bob));

        // A second invitation arrives for a game whose team me already has. It is refused
        // automatically with GROUP_FAIL_ACTION, and the latest dialog is still the earlier one.
        receiveCommand(bob, me.userid, GroupManager.GROUP_INVATE_ACTION, teamRequest);
        assertEquals(GroupManager.GROUP_FAIL_ACTION, lastCommandTo(bob));
        assertSame(teamDialog, ShadowDialog.getLatestDialog());
    }
}
