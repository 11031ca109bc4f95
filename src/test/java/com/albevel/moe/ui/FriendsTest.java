/*
 * Tests the friends panel of MainTabActivity against the stub server, reading the list by
 * inflating adapter rows. befriend makes a confirmed friendship on the server before anyone logs
 * in. The first test expects pending invitations at the top under one header, then friends in
 * letter sections with "#" last. It then walks through agreeing, refusing and deleting, checking
 * the list, the local database, the server and the command sent back each time. The second test
 * starts with no login, so both list loads fail, then logs in and uses the retry view.
 */
package com.albevel.moe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.moe.AppTest;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.config.FriendManager;
import com.albevel.moe.data.FriendActionMsg;
import com.albevel.moe.db.dao.UserDao;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.ralmevan.albevel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Account;

public class FriendsTest extends AppTest {

    private static Account.User befriend(Account.User me, Account.User friend) {
        // An invitation followed by an agreement gives a confirmed friendship. The friend is
        // returned so the call can feed straight into a list.
        server.friends.invite(friend.userid, me.userid);
        server.friends.agree(me.userid, friend.userid);
        return friend;
    }

    private ListView openFriends() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra("panel", MainTabActivity.PANEL_FRIENDS);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        return (ListView) activity.findViewById(R.id.friends_listview);
    }

    /**
     * Both list requests (the view's and onResume's) answered.
     */
    private static void settle() {
        // A 300 ms real-time quiet period. waitFor keeps pumping the main looper meanwhile, so the
        // later of the two list answers also lands before the rows are checked.
        long end = System.currentTimeMillis() + 300;
        waitFor("quiet", () -> System.currentTimeMillis() > end);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String section(ListView list, int position) {
        TextView header = (TextView) row(list, position).findViewById(R.id.header);
        // Gives the header text when it is visible; null means the row continues the section above
        // it.
        return header.getVisibility() == View.VISIBLE ? header.getText().toString() : null;
    }

    /**
     * Unlike AppTest.lastCommandTo, this also asserts that the command's "data" names from as its
     * sender, and it expects at least one command.
     */
    private static String lastCommandTo(Account.User user, Account.User from) {
        List<EMMessage> commands = EMChatManager.getInstance().getCommandsTo(user.userid);
        EMMessage last = commands.get(commands.size() - 1);
        FriendActionMsg data = new Gson().fromJson(last.getStringAttribute("data", ""), FriendActionMsg.class);
        assertEquals(from.userid, data.fromUser.userid);
        return ((CmdMessageBody) last.getBody()).action;
    }

    private static List<String> dbFriends() {
        List<String> ids = new ArrayList<>();
        for (UserInfo user : new UserDao(RuntimeEnvironment.getApplication()).getAllFriends()) {
            ids.add(user.userid);
        }
        return ids;
    }

    @Test
    public void invitationsThenFriendsBySection_agreeRefuseAndDelete() {
        Account.User me = server.accounts.newUser("我");
        Account.User li = server.accounts.newUser("李四");
        Account.User wang = server.accounts.newUser("王五");
        List<Account.User> friends = new ArrayList<>();
        // The names spread over sections and are expected as 阿明 under A, 张三 and 赵六 sharing Z, then
        // 7号 under "#".
        for (String name : new String[]{"张三", "7号", "阿明", "赵六"}) {
            friends.add(befriend(me, server.accounts.newUser(name)));
        }
        server.friends.invite(li.userid, me.userid);
        server.friends.invite(wang.userid, me.userid);
        login(me);

        ListView list = openFriends();
        // Two invitations plus four friends make 6 rows.
        waitFor("the friends", () -> list.getAdapter().getCount() == 6);
        settle();
        String[] names = {"李四", "王五", "阿明", "张三", "赵六", "7号"};
        // The first invitation carries the "新的好友" header. The second and 赵六 show none because they
        // continue the section above them.
        String[] sections = {"新的好友", null, "A", "Z", null, "#"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.name)).getText().toString());
            assertEquals(sections[i], section(list, i));
            // Only the first two rows, the invitations, show the agree and refuse buttons.
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, row(list, i).findViewById(R.id.ll_invate).getVisibility());
        }
        // Invitations are not in the local database until they are agreed.
        assertEquals(4, dbFriends().size());
        assertFalse(dbFriends().contains(li.userid));

        // Agreeing to 李四 must save him locally and on the server, hide his buttons and send him a
        // FRIEND_AGREE_ACTION command naming me.
        row(list, 0).findViewById(R.id.btn_agree).performClick();
        waitFor("agreed", () -> dbFriends().contains(li.userid));
        assertTrue(server.friends.isFriend(li.userid, me.userid));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_invate).getVisibility());
        assertEquals(FriendManager.FRIEND_AGREE_ACTION, lastCommandTo(li, me));

        // Refusing 王五 removes his row, 6 becoming 5, so 阿明 moves up to index 1.
        row(list, 1).findViewById(R.id.btn_refuse).performClick();
        waitFor("refused", () -> list.getAdapter().getCount() == 5);
        assertFalse(server.friends.isInvited(me.userid, wang.userid));
        assertEquals("阿明", ((UserInfo) list.getAdapter().getItem(1)).nickname);
        assertEquals(FriendManager.FRIEND_REFUSE_ACTION, lastCommandTo(wang, me));

        // A long press on 阿明 opens the context menu; its one item deletes.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // measure and layout create child views, so getChildAt can find the visible rows.
        list.layout(0, 0, 480, 800);
        // Child 1 is 阿明 after the refusal, since the list starts at the top.
        list.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        // The deletion takes the list from 5 rows to 4, so 张三 moves to index 1.
        waitFor("deleted", () -> list.getAdapter().getCount() == 4);
        assertEquals("张三", ((UserInfo) list.getAdapter().getItem(1)).nickname);
        // friends.get(2) is 阿明, the third name given to befriend.
        assertNull(new UserDao(RuntimeEnvironment.getApplication()).queryUserInfo(friends.get(2).userid));
        assertFalse(server.friends.isFriend(me.userid, friends.get(2).userid));
    }

    @Test
    public void aFailedLoadShowsRetryThatLoadsAgain() throws InterruptedException {
        ListView list = openFriends();
        View fail = list.getRootView().findViewById(R.id.fail);
        // No one is logged in yet, so the view's friend-list request and onResume's both fail.
        waitFor("both loads of a new screen to fail", () -> server.answered("friend", "_list") == 2);
        // A real pause gives both failure answers time to be posted before the test waits on the
        // view.
        Thread.sleep(200);
        waitFor("the failure", () -> fail.getVisibility() == View.VISIBLE);

        Account.User me = server.accounts.newUser("我");
        befriend(me, server.accounts.newUser("Bob"));
        login(me);
        // Retry loads again, this time as the logged-in me who has one friend.
        fail.performClick();
        waitFor("the list", () -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, fail.getVisibility());
        // Bob's single row opens the B section.
        assertEquals("B", section(list, 0));
    }
}
