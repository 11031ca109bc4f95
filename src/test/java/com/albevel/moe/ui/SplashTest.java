package com.albevel.moe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.albevel.moe.AppTest;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.LoginManager;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SplashTest extends AppTest {

    @Test
    public void firstLaunchMakesAQuickAccountAndOpensTheTabs() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View start = activity.findViewById(com.ralmevan.albevel.R.id.btn_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        waitFor("the tabs", () -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        UserInfo user = LoginManager.getInstance().getUserInfo();
        assertNotNull(user);
        assertEquals(1, user.isquick);
        assertEquals(user.userid, EMChatManager.getInstance().getCurrentUser());
        assertTrue(activity.isFinishing());
        assertEquals(false, CacheManager.getInstance().getIsFirstLoad());
    }
}
