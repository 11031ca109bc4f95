/*
 * Shows a web view page of the user's own area under a title bar that fades in as the page
 * scrolls, with buttons for messages, login and downloads. initUI looks up the views and wires the
 * click handlers, then hooks the web view's scroll callback to dynamicChangeAphla. refreshUserInfo
 * runs on every resume and decides from the cached login state whether the login button shows.
 * onViewCreated loads the page into mWebView, so initUI must already have assigned it by then.
 */
package com.albevel.moe.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmevan.albevel.R;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.ui.DownloadManagerActivity;
import com.albevel.moe.ui.LoginActivity;
import com.albevel.moe.ui.MoeWebActivity;
import com.albevel.moe.widget.MoeWebView;

public class MyFragment extends MoeBaseWebFragment {

    private LinearLayout titleLl;
    private ImageView moeIv, loginIv, iv_search;
    private FrameLayout msgFl;
    private ImageView downloadIv;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initUI() {
        // Every lookup goes through getView(), so this method only works once the fragment's view
        // exists.
        mWebView = (MoeWebView) getView().findViewById(R.id.webview);
        moeIv = (ImageView) getView().findViewById(R.id.iv_moe_title);
        msgFl = (FrameLayout) getView().findViewById(R.id.fl_msg);
        msgFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message area opens its page in a separate web activity, and the custom slide
                // animation is applied right after the start call.
                MoeWebActivity.startActivity(getActivity(), "http://www.gamehub.example/app20.php?ac=wanba&md=testpage");
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }

        });
        loginIv = (ImageView) getView().findViewById(R.id.iv_first_login);
        loginIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        downloadIv = (ImageView) getView().findViewById(R.id.iv_download);
        downloadIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DownloadManagerActivity.class);
                startActivity(intent);
            }
        });
        titleLl = (LinearLayout) getView().findViewById(R.id.ll_title);

        // The scroll listener is attached last, after moeIv and titleLl are assigned, because the
        // fade code reads both on the first scroll event.
        initScrllListner();
    }

    private void initScrllListner() {
        mWebView.setOnCustomScroolChangeListener(new MoeWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // Only the new vertical offset matters here: dynamicChangeAphla reads
                // mWebView.getScrollY() itself and ignores both arguments.
                dynamicChangeAphla(t, oldl);
            }
        });
    }


    /**
     * Fades the title bar in over the first 200px of web view scrolling.
     */
    private void dynamicChangeAphla(int startY, int endY) {
        int backHeight = 200;
        int scrollY = mWebView.getScrollY();
        // The three checks give alpha from the current scroll. At 250 px it is 255. At 100 px it
        // is 100 / 200 * 255 = 127.5, truncated to 127. At 0 the last check forces 0. mutate()
        // gives the title background its own drawable state, so changing its alpha does not affect
        // other views that share the same drawable.
        if (scrollY >= backHeight) {
            moeIv.setAlpha(255);
            titleLl.getBackground().mutate().setAlpha(255);
        }
        if (scrollY < backHeight) {
            double changeValue = (Math.abs(scrollY) / (double) backHeight) * 255;
            moeIv.setAlpha((int) changeValue);
            titleLl.getBackground().mutate().setAlpha((int) changeValue);
        }
        if (scrollY == 0) {
            moeIv.setAlpha(0);
            titleLl.getBackground().mutate().setAlpha(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }


    public void refreshUserInfo() {
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        // Only a non-null user whose isquick is not 1 hides the login button. The title is also
        // reset to fully transparent to match a page scrolled back to the top. A null user, or
        // isquick equal to 1, keeps the button visible.
        if (userInfo != null && userInfo.isquick != 1) {
            loginIv.setVisibility(View.GONE);
            //回到开始状态
            moeIv.setAlpha(0);
            titleLl.getBackground().mutate().setAlpha(0);
        } else {
            loginIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String myurl = "http://www.gamehub.example/app20.php?ac=ucenter";
        mWebView.loadUrl(myurl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
