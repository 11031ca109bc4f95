/*
 * A tab page for the welfare section: its layout is fragment_welfare, its tab list comes from the
 * cached config, and it hands three child fragments to WelfareCheckedChangeListener, which shows
 * one and hides the others.
 */
package com.albevel.moe.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralmevan.albevel.R;
import com.albevel.moe.api.model.ConfigInfo;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.LoginManager;

public class WelfareFragment extends MoeBaseTabFragment {

    private Fragment shopFragment;
    private Fragment eventFragment;
    private Fragment cdkeyFragment;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_welfare;
    }

    @Override
    protected void initUI() {
    }


    @Override
    protected void initTabInfo() {
        // A config never cached, or a missing "fuli" key, leaves the tab list empty.
        ConfigInfo configInfo = CacheManager.getInstance().getConfigInfo();
        if (configInfo != null && configInfo.topnav.get("fuli") != null) {
            tabInfos.addAll(configInfo.topnav.get("fuli"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginManager.getInstance().getUserInfo();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Package-private so the listener in this package can reach the child fragments; each getter
     * returns its field as stored, which is null until assigned.
     */
    Fragment getShopFragment() {
        return shopFragment;
    }

    Fragment getEventFragment() {
        return eventFragment;
    }

    Fragment getCdkeyFragment() {
        return cdkeyFragment;
    }
}
