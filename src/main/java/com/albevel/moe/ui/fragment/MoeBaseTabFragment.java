package com.albevel.moe.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.albevel.moe.api.model.TabInfo;
import com.albevel.moe.ui.base.MoeBaseFragment;

import java.util.ArrayList;
import java.util.List;

// SKELETON (issue 6): to be written
public abstract class MoeBaseTabFragment extends MoeBaseFragment {

    protected TabLayout tabLayout;

    protected ViewPager vpContent;

    protected List<TabInfo> tabInfos = new ArrayList<>();

    protected abstract int getLayoutRes();

    protected abstract void initUI();

    protected abstract void initTabInfo();

    public void selectTab(String title, String url) {
    }
}
