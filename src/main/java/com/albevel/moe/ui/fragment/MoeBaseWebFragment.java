package com.albevel.moe.ui.fragment;

import com.albevel.moe.mvp.MainPresenter;
import com.albevel.moe.ui.base.MoeBaseFragment;
import com.albevel.moe.widget.MoeWebView;
import com.ralmevan.albevel.R;

import org.json.JSONObject;

import java.util.ArrayList;

// SKELETON (issue 6): to be written
public class MoeBaseWebFragment extends MoeBaseFragment implements MainPresenter.MainView {

    protected MoeWebView mWebView;

    protected int getLayoutRes() {
        return R.layout.fragment_my;
    }

    protected void initUI() {
    }

    public void gotoDownloadAct() {}
    public void logout() {}
    public void gotoMyGameAct() {}
    public void gotoLogin() {}
    public void setTitle(String text) {}
    public void setTopRight(String icon, String action, String value) {}
    public void close() {}
    public void setPanel(String id) {}
    public void setPanelNav(String topnav, String targettitle, String url) {}
    public void setTopnav(String title) {}
    public void event_listener(JSONObject jsonObject) {}
    public void editboxBottom(String bid, String pid, String mode, String deftext) {}
    public void editbox(String bid, String deftext, String mode) {}
    public void gotoTopNav(String topnav, String targettitle, String url) {}
    public void gotoWebView(String url, String mode) {}
    public void onTouchHtmlViewPager() {}
    public void showSelectPicOptions() {}
    public void gotoPhotoView(int index, ArrayList<String> images) {}
    public void share(String title, String linkurl, String imgurl, String content) {}
    public void refresh() {}
    public void callJs(String url) {}
    public void showLoading() {}
    public void dismissLoading() {}
}
