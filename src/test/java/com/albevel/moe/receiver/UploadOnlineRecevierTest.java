/*
 * Sends one UPLOAD_ONLINE broadcast, with a content id and a package, for a logged-in user, and
 * expects the server to record a play time of 1 under that user and package.
 */
package com.albevel.moe.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.albevel.moe.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Account;

/**
 * One broadcast, one report of play time.
 */
public class UploadOnlineRecevierTest extends AppTest {

    @Test
    public void oneBroadcastReportsOneMinute() {
        Account.User user = server.accounts.newUser("玩家");
        login(user);
        Intent intent = new Intent("com.albevel.moe.action.UPLOAD_ONLINE");
        intent.putExtra("cntid", "7");
        intent.putExtra("packid", "com.example.game");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The server keys play time as "userid/package".
        String key = user.userid + "/com.example.game";
        waitFor("the report", () -> server.online.playtime.containsKey(key));
        // A single broadcast must yield a recorded value of exactly 1.
        assertEquals(Integer.valueOf(1), server.online.playtime.get(key));
    }
}
