/*
 * Opens ChatActivity through Robolectric with the extras the app uses: userId for a private chat,
 * or chatType CHAT_ROOM with groupId for a room. Rows are read by inflating each adapter row and
 * joining its sender and text as "name:text;". The first test sends a text, checks that the stored
 * message carries the sender's profile and sees a reply appear. The second joins a room, invites a
 * sender as a friend and to a team from the sender menu, then blocks that sender.
 */
package com.albevel.moe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.moe.AppTest;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.config.FriendManager;
import com.albevel.moe.config.GroupManager;
import com.albevel.moe.db.dao.UserDao;
import com.albevel.moe.floatwindow.FloatChatView;
import com.albevel.moe.utils.IMUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ralmevan.albevel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Account;

public class ChatTest extends AppTest {

    private static ChatActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ChatActivity.class);
        // setup takes the activity through its whole start-up to resumed before the test looks at
        // it.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Sender name and text of each row shown.
     */
    private static String rows(ChatActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // One sent and one received row give "我:你好;小明:在吗;".
            rows.append(((TextView) row.findViewById(R.id.name)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.tv_content)).getText()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void singleChatSendsWithTheSenderAndShowsReplies() {
        Account.User me = server.accounts.newUser("我");
        Account.User bob = server.accounts.newUser("小明");
        login(me);
        UserInfo friend = new UserInfo();
        friend.userid = bob.userid;
        friend.nickname = bob.nickname;
        friend.isFriend = true;
        // Bob is saved locally as a friend with his nickname before the screen opens, and the
        // header is then expected to show that nickname.
        new UserDao(RuntimeEnvironment.getApplication()).saveOrUpdate(friend);

        ChatActivity activity = open(new Intent().putExtra("userId", bob.userid));
        assertEquals("小明", ((TextView) activity.findViewById(R.id.header_title_text)).getText().toString());
        ((TextView) activity.findViewById(R.id.et_content)).setText("你好");
        activity.findViewById(R.id.btn_send).performClick();
        // Runs the send work that the click posted, before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我:你好;", rows(activity));
        // A successful send clears the input.
        assertEquals("", ((TextView) activity.findViewById(R.id.et_content)).getText().toString());
        EMMessage sent = EMChatManager.getInstance().getConversation(bob.userid).getLastMessage();
        assertEquals("你好", ((TextMessageBody) sent.getBody()).getMessage());
        // The stored message's extension names me as sender and carries my head URL.
        assertEquals(me.userid, IMUtils.getMessageExt(sent).userid);
        assertEquals(me.headurl, IMUtils.getMessageExt(sent).headurl);

        receive(bob, EMMessage.ChatType.Chat, me.userid, "在吗");
        // receive idles the looper, so the reply appears at once, after the sent row.
        assertEquals("我:你好;小明:在吗;", rows(activity));
    }

    @Test
    public void roomJoinsAndItsSenderMenuInvitesAndBlocks() {
        Account.User me = server.accounts.newUser("我");
        Account.User troll = server.accounts.newUser("路人甲");
        Account.User other = server.accounts.newUser("路人乙");
        login(me);
        // The room id is built from my id, so it is unique to this test's user.
        String roomId = "room" + me.userid;

        ChatActivity activity = open(new Intent().putExtra("chatType", FloatChatView.CHAT_ROOM).putExtra("groupId", roomId));
        assertTrue(EMChatManager.getInstance().getChatRoom(roomId).getMembers().contains(me.userid));
        receive(troll, EMMessage.ChatType.ChatRoom, roomId, "一");
        receive(other, EMMessage.ChatType.ChatRoom, roomId, "二");
        assertEquals("路人甲:一;路人乙:二;", rows(activity));

        ListView list = (ListView) activity.findViewById(R.id.list);
        // Row 0 is the troll's message, and clicking it opens the sender menu as the latest
        // dialog.
        shadowOf(list).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_friend).performClick();
        waitFor("the invitation", () -> FriendManager.FRIEND_INVATE_ACTION.equals(lastCommandTo(troll)));
        // The invitation must reach both the chat command and the server's records.
        assertTrue(server.friends.isInvited(troll.userid, me.userid));

        // Each action needs the menu opened again, because a menu click closes it or replaces it
        // as the latest dialog.
        shadowOf(list).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.invate_group).performClick();
        waitFor("the team invitation", () -> GroupManager.GROUP_INVATE_ACTION.equals(lastCommandTo(troll)));

        shadowOf(list).performItemClick(0);
        View block = ShadowDialog.getLatestDialog().findViewById(R.id.block_message);
        // Block must be visible in a room's sender menu.
        assertEquals(View.VISIBLE, block.getVisibility());
        block.performClick();
        // Blocking drops the troll's existing row at once.
        assertEquals("路人乙:二;", rows(activity));
        receive(troll, EMMessage.ChatType.ChatRoom, roomId, "三");
        receive(other, EMMessage.ChatType.ChatRoom, roomId, "四");
        // Later messages from the troll stay hidden, while other senders still show.
        assertEquals("路人乙:二;路人乙:四;", rows(activity));
    }
}
