/*
 * Hosts a MoeWebView with a JavaScript bridge and implements MainPresenter.MainView, so the page's
 * requests come back here as method calls. onViewCreated wires things up in order: the subclass's
 * views through initUI, JavaScript and the bridge, presenter attach, EventBus and the download
 * receiver, then the url argument. onDestroyView undoes each of these. Requests that leave the
 * page start activities for a result, such as the composer and the gallery, and feed the results
 * back to the presenter. Navigation requests go to MainTabActivity, MoeWebActivity or a parent
 * MoeBaseTabFragment, whichever hosts the page.
 */
package com.albevel.moe.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.utils.BitmapUtils;

import com.albevel.moe.config.LoginManager;
import com.albevel.moe.config.PicassoImageLoader;
import com.albevel.moe.download.DownloadManager;
import com.albevel.moe.event.WebDispatchEvent;
import com.albevel.moe.mvp.MainPresenter;
import com.albevel.moe.ui.DownloadManagerActivity;
import com.albevel.moe.ui.LoginActivity;
import com.albevel.moe.ui.MainTabActivity;
import com.albevel.moe.ui.MoeWebActivity;
import com.albevel.moe.ui.PostPublishActivity;
import com.albevel.moe.ui.base.MoeBaseFragment;
import com.albevel.moe.ui.photo.PhotoAlbumActivity;
import com.albevel.moe.view.dialog.LoadingDialog;
import com.albevel.moe.widget.MoeWebView;
import com.albevel.moe.widget.ParentViewOnViewPager;
import com.easemob.EMCallBack;
import com.ralmevan.albevel.R;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * A web page with the app's JS bridge: the page calls window.albevel.call_native(json), the
 * presenter answers through javascript:call_js(...). Shown with a "url" argument (newInstance) by
 * the tab pages and MoeWebActivity; MyFragment brings its own layout and url.
 */
public class MoeBaseWebFragment extends MoeBaseFragment implements MainPresenter.MainView {

    /**
     * The name the page reaches the bridge by.
     */
    public static final String JS_INTERFACE = "albevel";

    private static final int REQUEST_CODE_GALLERY = 1001;
    /**
     * Separate request codes let onActivityResult tell a new post from a reply.
     */
    private static final int REQUEST_EDITBOX = 1002;
    private static final int REQUEST_EDITBOX_BOTTOM = 1003;

    protected MoeWebView mWebView;
    /**
     * Created with the fragment, not the view, and attached and detached with each view, so one
     * presenter outlives view recreation.
     */
    protected MainPresenter presenter = new MainPresenter();

    private LoadingDialog loadingDialog;
    /**
     * The post that editbox_bottom answers, kept until the composer returns.
     */
    private String replyPid;

    /**
     * Any download broadcast makes the presenter gather download status again; the receiver is
     * registered only while the view exists.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.gainDownloadStatus();
        }
    };

    /**
     * The url travels in the arguments, so it survives recreation and loadUrl can replace it.
     */
    public static MoeBaseWebFragment newInstance(String url) {
        MoeBaseWebFragment fragment = new MoeBaseWebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used by onCreateView; a subclass overriding it must also override initUI so that mWebView is
     * set from its own layout.
     */
    protected int getLayoutRes() {
        return R.layout.fragment_web;
    }

    /**
     * Finds the views once the fragment's view exists; mWebView at least.
     */
    protected void initUI() {
        // getView works here because initUI is called from onViewCreated, after onCreateView has
        // returned the view.
        mWebView = (MoeWebView) getView().findViewById(R.id.webview);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
        // Everything from here on uses mWebView, so initUI must have set it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // A new bridge object for each view; the page can call only its @JavascriptInterface
        // methods.
        mWebView.addJavascriptInterface(new JsInterface(), JS_INTERFACE);
        // Attached before the first load, so calls from the page already find a view.
        presenter.attachView(this);
        EventBus.getDefault().register(this);
        // Registered on the activity and unregistered from the same activity in onDestroyView, so
        // a recreated view can register again.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.BROADCAST_ACTION));
        // With no arguments or no url nothing is loaded here, and a subclass then loads its own
        // page.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes onViewCreated's registrations, so a later view can register again without
        // duplicates.
        getActivity().unregisterReceiver(downloadReceiver);
        EventBus.getDefault().unregister(this);
        presenter.detachView(false);
        // Dismissing here keeps the dialog from outliving the view.
        dismissLoading();
        super.onDestroyView();
    }

    /**
     * Shows another url in this page, now or when its view is made.
     */
    public void loadUrl(String url) {
        // Written to the arguments first, so a view made later loads this url. getArguments must
        // not be null, as it is for fragments made by newInstance.
        getArguments().putString("url", url);
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * What the page sees as window.albevel. Pages call it on a WebView thread; the presenter runs
     * on the main thread.
     */
    public class JsInterface {
        /**
         * Posted runnables run in the order the page made its calls.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void call_native(final String paramJson) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // paramJson is passed on exactly as the page sent it; parsing and dispatch are
                    // left to the presenter.
                    presenter.call_native(paramJson);
                }
            });
        }
    }

    /**
     * Every open page tells its page of an event another page dispatched.
     */
    public void onEventMainThread(WebDispatchEvent event) {
        // Because this fragment is registered too, the page that dispatched the event also gets it
        // back here.
        presenter.callJsForEventListener(event.paramsJson);
    }

    @Override
    public void gotoDownloadAct() {
        startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                // After a successful logout the page is loaded again; a failed logout leaves it as
                // it is.
                refresh();
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    @Override
    public void gotoMyGameAct() {
        // The presenter's request for the user's games opens the PANEL_DANMU panel.
        setPanel(MainTabActivity.PANEL_DANMU);
    }

    @Override
    public void gotoLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * The hosting MoeWebActivity shows it in its header.
     */
    @Override
    public void setTitle(String text) {
        getActivity().setTitle(text);
    }

    @Override
    public void setTopRight(String icon, final String action, final String value) {
        // Outside MoeWebActivity there is no header button, so the request is ignored.
        if (getActivity() instanceof MoeWebActivity) {
            ((MoeWebActivity) getActivity()).setTopRight(icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // quote turns value into a JavaScript string literal while action is used as
                    // written: action onShare with value 1 gives javascript:onShare("1").
                    callJs("javascript:" + action + "(" + JSONObject.quote(value) + ")");
                }
            });
        }
    }

    @Override
    public void close() {
        if (getActivity() instanceof MoeWebActivity) {
            // Only a page in its own activity closes; a page inside the tabs stays.
            getActivity().finish();
        }
    }

    @Override
    public void setPanel(String id) {
        setPanelNav(id, null, null);
    }

    /**
     * Switches the main tabs when this page is one of them, otherwise opens them there.
     */
    @Override
    public void setPanelNav(String topnav, String targettitle, String url) {
        // Inside MainTabActivity the switch happens in place. From anywhere else a new
        // MainTabActivity intent carries the panel, targettitle and url extras, which its
        // handleIntent reads.
        if (getActivity() instanceof MainTabActivity) {
            ((MainTabActivity) getActivity()).setPanelNav(topnav, targettitle, url);
        } else {
            startActivity(new Intent(getActivity(), MainTabActivity.class).putExtra("panel", topnav)
                    .putExtra("targettitle", targettitle).putExtra("url", url));
        }
    }

    @Override
    public void setTopnav(String title) {
        // Only a page inside a tab page can switch tabs, and with a null url the chosen tab's page
        // is left as it is.
        if (getParentFragment() instanceof MoeBaseTabFragment) {
            ((MoeBaseTabFragment) getParentFragment()).selectTab(title, null);
        }
    }

    @Override
    public void event_listener(JSONObject jsonObject) {
        // The page's event reaches every registered web fragment through onEventMainThread,
        // including this one.
        EventBus.getDefault().post(new WebDispatchEvent(jsonObject));
    }

    @Override
    public void editboxBottom(String bid, String pid, String mode, String deftext) {
        // Kept in a field because the composer's result does not carry the pid back.
        replyPid = pid;
        startActivityForResult(composer(bid, mode, deftext), REQUEST_EDITBOX_BOTTOM);
    }

    @Override
    public void editbox(String bid, String deftext, String mode) {
        startActivityForResult(composer(bid, mode, deftext), REQUEST_EDITBOX);
    }

    private Intent composer(String bid, String mode, String deftext) {
        return new Intent(getActivity(), PostPublishActivity.class).putExtra("bid", bid)
                .putExtra("mode", mode).putExtra("deftext", deftext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled composer does nothing, and replyPid keeps its value until the next
        // editboxBottom.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String bid = data.getStringExtra("bid");
        String title = data.getStringExtra("title");
        String content = data.getStringExtra("content");
        ArrayList<String> imgUrls = data.getStringArrayListExtra("imgUrls");
        if (requestCode == REQUEST_EDITBOX) {
            presenter.publishPost(1, bid, title, content, imgUrls);
        } else if (requestCode == REQUEST_EDITBOX_BOTTOM) {
            // A reply takes its mode from the composer's result, while a new post passes no mode.
            presenter.replyPost(1, bid, replyPid, data.getStringExtra("mode"), title, content, imgUrls);
        }
    }

    @Override
    public void gotoTopNav(String topnav, String targettitle, String url) {
        setPanelNav(topnav, targettitle, url);
    }

    @Override
    public void gotoWebView(String url, String mode) {
        MoeWebActivity.startActivity(getActivity(), url);
    }

    /**
     * The page keeps the gesture it started: the pager around it hands the moves on.
     */
    @Override
    public void onTouchHtmlViewPager() {
        // Walks up only to the nearest ParentViewOnViewPager; if there is none, the call changes
        // nothing.
        for (ViewParent parent = mWebView.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ParentViewOnViewPager) {
                ((ParentViewOnViewPager) parent).preventParentTouchEvent(mWebView);
                return;
            }
        }
    }

    /**
     * Picks one picture, compresses it and uploads it; the page gets "newface" with its url.
     */
    @Override
    public void showSelectPicOptions() {
        // A maximum of 1 in the multi-select gallery yields at most one photo.
        FunctionConfig functionConfig = new FunctionConfig.Builder().setMutiSelectMaxSize(1).build();
        // GalleryFinal is set up again on each call, with the current activity and theme.
        GalleryFinal.init(new CoreConfig.Builder(getActivity(), new PicassoImageLoader(), ThemeConfig.GREEN)
                .setFunctionConfig(functionConfig).build());
        GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                // getActivity is checked because the fragment may have been detached by the time
                // the gallery returns.
                if (resultList != null && !resultList.isEmpty() && getActivity() != null) {
                    // Every pick overwrites the same file in the cache directory.
                    File file = new File(getActivity().getCacheDir(), "newface.jpg");
                    BitmapUtils.compressImage(resultList.get(0).getPhotoPath(), file.getAbsolutePath(), 800, 800);
                    presenter.uploadImage(file);
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
            }
        });
    }

    @Override
    public void gotoPhotoView(int index, ArrayList<String> images) {
        PhotoAlbumActivity.startPhotoAlbum(getActivity(), index, images);
    }

    @Override
    public void share(String title, String linkurl, String imgurl, String content) {
        // Plain text with the content and link joined by one space: content Hi and link L give "Hi
        // L". The picture url is not sent.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, content + " " + linkurl);
        // The chooser is titled with the share title.
        startActivity(Intent.createChooser(send, title));
    }

    @Override
    public void refresh() {
        // refresh and callJs use mWebView directly, so they need the view to exist.
        mWebView.reload();
    }

    @Override
    public void callJs(String url) {
        // A javascript: url runs script in the current page instead of navigating away from it.
        mWebView.loadUrl(url);
    }

    @Override
    public void showLoading() {
        // Created lazily on first use, with the activity current at that time.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
