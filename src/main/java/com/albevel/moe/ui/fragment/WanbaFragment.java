/*
 * Supplies the layout and tab list for a tabbed fragment. Its tabs come from the "wanba" entry of
 * the cached config's top navigation map.
 */
package com.albevel.moe.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralmevan.albevel.R;
import com.albevel.moe.api.model.ConfigInfo;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.LoginManager;

public class WanbaFragment extends MoeBaseTabFragment {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_wanba;
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initTabInfo() {
        // addAll appends to tabInfos rather than replacing it, so any entries already present stay
        // ahead of the ones taken from the config.
        ConfigInfo configInfo = CacheManager.getInstance().getConfigInfo();
        // A config never cached, or a missing key, leaves tabInfos unchanged.
        if (configInfo != null && configInfo.topnav.get("wanba") != null) {
            tabInfos.addAll(configInfo.topnav.get("wanba"));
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
}
