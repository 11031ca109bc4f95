/*
 * Hosts seven top-level fragments in one container, one per bottom radio tab, paired by position
 * in PANELS and TABS. Checking a tab, by the user or through setPanel, reaches onCheckedChanged.
 * That calls showPanel, which hides the current fragment and shows the chosen one, or adds it the
 * first time; curPanel records which one is shown. Intents, at creation or later through
 * onNewIntent, go through handleIntent to setPanelNav. onCreate also sets a repeating alarm that
 * broadcasts CHECK_ACTION.
 */
package com.albevel.moe.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.ui.base.MoeBaseActivity;
import com.albevel.moe.ui.fragment.DanmuFragment;
import com.albevel.moe.ui.fragment.DingdongFragment;
import com.albevel.moe.ui.fragment.FriendsFragment;
import com.albevel.moe.ui.fragment.GameChatFragment;
import com.albevel.moe.ui.fragment.MoeBaseTabFragment;
import com.albevel.moe.ui.fragment.MyFragment;
import com.albevel.moe.ui.fragment.WanbaFragment;
import com.albevel.moe.ui.fragment.WelfareFragment;
import com.ralmevan.albevel.R;

import java.util.Arrays;

/**
 * The main screen: one panel per top-level fragment, switched by the bottom tabs or by pages
 * (setPanel, setPanelNav). Opened with the extras "panel", "targettitle" and "url", it shows that
 * panel, its tab with that title and that url in it. It also starts the repeating check of the
 * running app.
 */
public class MainTabActivity extends MoeBaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static final String PANEL_WANBA = "wanba";
    public static final String PANEL_FULI = "fuli";
    public static final String PANEL_DINGDONG = "dingdong";
    public static final String PANEL_DANMU = "danmu";
    public static final String PANEL_GAMECHAT = "gamechat";
    public static final String PANEL_FRIENDS = "friends";
    public static final String PANEL_MY = "my";

    /**
     * Same order as TABS: index i in one pairs with index i in the other, so both arrays must be
     * changed together.
     */
    private static final String[] PANELS = {PANEL_WANBA, PANEL_FULI, PANEL_DINGDONG, PANEL_DANMU,
            PANEL_GAMECHAT, PANEL_FRIENDS, PANEL_MY};
    private static final int[] TABS = {R.id.rb_wanba, R.id.rb_fuli, R.id.rb_dingdong, R.id.rb_danmu,
            R.id.rb_gamechat, R.id.rb_friends, R.id.rb_my};

    public static final String CHECK_ACTION = "alarm.check.action";
    /**
     * Milliseconds between CHECK_ACTION broadcasts.
     */
    private static final long CHECK_INTERVAL = 5000;

    private RadioGroup tabGroup;
    private String curPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        tabGroup.setOnCheckedChangeListener(this);
        // Request code 0 and flags 0 give an equal PendingIntent on every onCreate, so
        // AlarmManager replaces the repeating alarm instead of adding a second one.
        PendingIntent check = PendingIntent.getBroadcast(this, 0, new Intent(CHECK_ACTION), 0);
        // RTC does not wake the device, and the first broadcast is due at once.
        MoeApplication.am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), CHECK_INTERVAL, check);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After setIntent, later getIntent calls return this newer intent rather than the one that
        // created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String panel = intent.getStringExtra("panel");
        // With no "panel" extra it falls back to the panel already shown, and on first start to
        // PANEL_WANBA. For example, an intent with only a url extra keeps the current panel, and
        // with no targettitle its url is dropped.
        setPanelNav(panel != null ? panel : curPanel != null ? curPanel : PANEL_WANBA,
                intent.getStringExtra("targettitle"), intent.getStringExtra("url"));
    }

    /**
     * Shows the panel with that id; an unknown id changes nothing.
     */
    public void setPanel(String id) {
        // A null id also gives -1 here, so it is ignored.
        int index = Arrays.asList(PANELS).indexOf(id);
        if (index >= 0) {
            // check fires onCheckedChanged, which does the switch; checking the tab that is
            // already checked fires nothing.
            tabGroup.check(TABS[index]);
        }
    }

    /**
     * Shows the panel, and on a tab page its tab with that title, showing url when one is given.
     */
    public void setPanelNav(String topnav, String targettitle, String url) {
        setPanel(topnav);
        // Runs after setPanel so that a freshly added fragment can already be found, because
        // showPanel commits with commitNow.
        Fragment panel = getSupportFragmentManager().findFragmentByTag(topnav);
        // The title and url are dropped when the panel is not a tab page or topnav matches no
        // panel.
        if (panel instanceof MoeBaseTabFragment && targettitle != null) {
            ((MoeBaseTabFragment) panel).selectTab(targettitle, url);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == checkedId) {
                showPanel(PANELS[i]);
            }
        }
    }

    private void showPanel(String id) {
        // Re-selecting the panel already shown does nothing.
        if (id.equals(curPanel)) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hidden rather than removed, so each panel keeps its state and its web pages while
        // another panel is shown.
        Fragment current = curPanel == null ? null : fm.findFragmentByTag(curPanel);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment panel = fm.findFragmentByTag(id);
        if (panel == null) {
            // Tagged with its panel id, which is the key findFragmentByTag uses throughout this
            // class.
            transaction.add(R.id.fl_content, createPanel(id), id);
        } else {
            transaction.show(panel);
        }
        curPanel = id;
        // Committed synchronously so the fragment exists at once for setPanelNav, and allowing
        // state loss so a switch after onSaveInstanceState does not throw.
        transaction.commitNowAllowingStateLoss();
    }

    private Fragment createPanel(String id) {
        switch (id) {
            case PANEL_WANBA:
                return new WanbaFragment();
            case PANEL_FULI:
                return new WelfareFragment();
            case PANEL_DINGDONG:
                return new DingdongFragment();
            case PANEL_DANMU:
                return new DanmuFragment();
            case PANEL_GAMECHAT:
                return new GameChatFragment();
            case PANEL_FRIENDS:
                return new FriendsFragment();
            // PANEL_MY and any other id end up here, though showPanel is only given ids taken from
            // PANELS.
            default:
                return new MyFragment();
        }
    }
}
