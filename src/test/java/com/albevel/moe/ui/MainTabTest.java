/*
 * Checks that MainTabActivity swaps panel fragments, looked up by tag, from both a tab click and
 * setPanel, and that an unknown panel id leaves the current panel showing. It also checks that a
 * repeating alarm for CHECK_ACTION is scheduled, and that panels open with no cached config.
 */
package com.albevel.moe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.albevel.moe.AppTest;
import com.albevel.moe.ui.fragment.DanmuFragment;
import com.albevel.moe.ui.fragment.FriendsFragment;
import com.albevel.moe.ui.fragment.WanbaFragment;
import com.ralmevan.albevel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The main tabs switch their panels and start the check of the running app.
 */
public class MainTabTest extends AppTest {

    private static Fragment panel(MainTabActivity activity, String id) {
        return activity.getSupportFragmentManager().findFragmentByTag(id);
    }

    @Test
    public void tabsSwitchPanelsAndTheRunningAppCheckRepeats() {
        login(server.accounts.newUser("小明"));
        cacheConfig();
        MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
        // The wanba panel is the one shown when no panel extra is given.
        assertTrue(panel(activity, MainTabActivity.PANEL_WANBA) instanceof WanbaFragment);

        activity.findViewById(R.id.rb_friends).performClick();
        assertTrue(panel(activity, MainTabActivity.PANEL_FRIENDS) instanceof FriendsFragment);
        assertTrue(panel(activity, MainTabActivity.PANEL_FRIENDS).isVisible());
        assertFalse(panel(activity, MainTabActivity.PANEL_WANBA).isVisible());

        activity.setPanel(MainTabActivity.PANEL_DANMU);
        assertTrue(panel(activity, MainTabActivity.PANEL_DANMU) instanceof DanmuFragment);
        assertFalse(panel(activity, MainTabActivity.PANEL_FRIENDS).isVisible());
        // An unknown id must change nothing, so danmu stays visible.
        activity.setPanel("nowhere");
        assertTrue(panel(activity, MainTabActivity.PANEL_DANMU).isVisible());

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm check = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(MainTabActivity.CHECK_ACTION, shadowOf(check.operation).getSavedIntent().getAction());
        // An interval above zero means the alarm repeats rather than firing once.
        assertTrue(check.interval > 0);
    }

    @Test
    public void panelsOpenBeforeAnyConfigIsCached() {
        login(server.accounts.newUser("小明"));
        MainTabActivity activity = Robolectric.setupActivity(MainTabActivity.class);
        activity.setPanel(MainTabActivity.PANEL_FULI);
        activity.setPanel(MainTabActivity.PANEL_DINGDONG);
        activity.setPanel(MainTabActivity.PANEL_GAMECHAT);
        ListView rooms = (ListView) panel(activity, MainTabActivity.PANEL_GAMECHAT).getView().findViewById(R.id.my_game_listview);
        // Without config the gamechat list holds only the hall row.
        waitFor("the hall", () -> rooms.getChildCount() == 1);
        TabLayout tabs = (TabLayout) panel(activity, MainTabActivity.PANEL_WANBA).getView().findViewById(R.id.tab_layout);
        // The wanba tabs are built from config, so with none cached there are no tabs.
        assertEquals(0, tabs.getTabCount());
    }
}
