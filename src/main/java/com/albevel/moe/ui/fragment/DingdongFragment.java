package com.albevel.moe.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralmevan.albevel.R;
import com.albevel.moe.api.model.ConfigInfo;
import com.albevel.moe.api.model.TabInfo;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.event.MsgCountEvent;

import de.greenrobot.event.EventBus;

public class DingdongFragment extends MoeBaseTabFragment {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_dingdong;
    }

    @Override
    protected void initUI() {
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabInfos.get(position).unreadCount = 0;
                notifyTabUnread();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initTabInfo() {
        ConfigInfo configInfo = CacheManager.getInstance().getConfigInfo();
        if (configInfo != null && configInfo.topnav.get("dingdong") != null) {
            tabInfos.addAll(configInfo.topnav.get("dingdong"));
        }
    }

    public synchronized void notifyTabUnread() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TabInfo info = tabInfos.get(i);
            TextView unreadMsgTv = (TextView) tab.getCustomView().findViewById(R.id.tv_unread_msg);
            if (info.unreadCount == 0) {
                unreadMsgTv.setVisibility(View.GONE);
            } else {
                unreadMsgTv.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(MsgCountEvent event) {
        for (TabInfo tabInfo : tabInfos) {
            if (tabInfo.title.equals("回复")) {
                tabInfo.unreadCount = event.reply;
            } else if (tabInfo.title.equals("@我")) {
                tabInfo.unreadCount = event.atmsg;
            } else if (tabInfo.title.equals("私信")) {
                tabInfo.unreadCount = event.msg;
            }
        }
        notifyTabUnread();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginManager.getInstance().getUserInfo();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
