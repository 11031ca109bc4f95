/*
 * Checks that start-up registers the push client and the chat helper, fills the package database
 * and the emoticon set, and keeps a stable UUID, all with no chat login yet. It then logs in a
 * server user with preset counts and subscribes itself to EventBus. Finally it runs one
 * MsgCountTask by hand and waits for the MsgCountEvent that carries those counts.
 */
package com.albevel.moe.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.albevel.moe.AppTest;
import com.albevel.moe.applib.controller.HXSDKHelper;
import com.albevel.moe.event.MsgCountEvent;
import com.albevel.moe.utils.InfoUtil;
import com.easemob.chat.EMChat;
import com.xiaomi.mipush.sdk.MiPushClient;

import cn.hadcn.keyboard.ChatKeyboardLayout;
import cn.hadcn.keyboard.db.EmoticonDBHelper;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.Account;

public class MoeApplicationTest extends AppTest {

    /**
     * onEvent fills this on whatever thread EventBus posts on; the test reads it only after
     * waitFor has seen it non-empty.
     */
    private final List<MsgCountEvent> events = new ArrayList<>();

    /**
     * Once register is called, EventBus finds this handler by its onEvent name and MsgCountEvent
     * parameter.
     */
    public void onEvent(MsgCountEvent event) {
        events.add(event);
    }

    @Test
    public void startsUpAndPollsTheMessageCounts() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(MoeApplication.APP_ID, MiPushClient.getAppId());
        assertTrue(HXSDKHelper.getInstance() instanceof MoeHXSDKHelper);
        assertFalse(EMChat.getInstance().isLoggedIn());
        assertNotNull(MoeApplication.dao.queryPagName());
        // Two calls must agree, so the UUID can't be fresh on each call.
        assertEquals(InfoUtil.getUUID(app), InfoUtil.getUUID(app));
        assertTrue(ChatKeyboardLayout.isEmoticonInitSuccess(app));
        List<EmoticonDBHelper.Emoticon> emoticons = new EmoticonDBHelper(app).queryAll();
        // Indices 0 and 4 pin the order in which queryAll returns the emoticons.
        assertEquals("[萌]", emoticons.get(0).content);
        assertEquals("assets://emoticons/moe/moe_1.png", emoticons.get(0).iconUri);
        assertEquals("(^_^)", emoticons.get(4).content);

        Account.User user = server.accounts.newUser("小明");
        // The three counts are distinct (2, 1 and 3), so a swapped field in the event fails one of
        // the assertions.
        user.reply = 2;
        user.atmsg = 1;
        user.msg = 3;
        login(user);
        EventBus.getDefault().register(this);
        ((MoeApplication) app).new MsgCountTask().run();
        // The task is run directly rather than by its timer, and the first event it causes must
        // carry the server's counts.
        waitFor("the counts", () -> !events.isEmpty());
        assertEquals(2, events.get(0).reply);
        assertEquals(1, events.get(0).atmsg);
        assertEquals(3, events.get(0).msg);
    }
}
