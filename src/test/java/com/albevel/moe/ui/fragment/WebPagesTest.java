/*
 * Drives the app's web screens under Robolectric and plays the part of the hosted page. bridge()
 * calls the Java object the WebView exposes to script, using the same JSON a page would send.
 * answer() reads the native reply back from the javascript:call_js(...) URL last loaded into the
 * shadow WebView. Screens are built either as the main tab activity, whose panels hold tabbed
 * pages, or as the single-page web activity, and started intents are taken from Robolectric's
 * queue one at a time. The server, login() and cacheConfig() are inherited and shared by a test's
 * screens, so a test logs in or caches config before building them.
 */
package com.albevel.moe.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.moe.AppTest;
import com.albevel.moe.api.model.TabInfo;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.download.DownloadTask;
import com.albevel.moe.download.DownloadTaskRecorder;
import com.albevel.moe.ui.DownloadManagerActivity;
import com.albevel.moe.ui.LoginActivity;
import com.albevel.moe.ui.MainTabActivity;
import com.albevel.moe.ui.MoeWebActivity;
import com.albevel.moe.ui.PostPublishActivity;
import com.albevel.moe.ui.photo.PhotoAlbumActivity;
import com.albevel.moe.widget.ParentViewOnViewPager;
import com.ralmevan.albevel.R;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Account;

public class WebPagesTest extends AppTest {

    private static final String PAGE = "http://www.gamehub.example/app20.php?ac=wanba&md=testpage";

    /**
     * Config is cached first because each panel's tabs are taken from its topnav lists (see the
     * first test); setup() takes the activity through create, start and resume.
     */
    private static MainTabActivity mainTabs() {
        cacheConfig();
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /**
     * Switches the activity to the panel and idles the main looper so the fragment transaction has
     * committed before the lookup by tag. The unchecked cast lets callers assign straight to
     * WanbaFragment, DingdongFragment and the like, and a wrong type fails there with
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T panel(MainTabActivity activity, String id) {
        activity.setPanel(id);
        ShadowLooper.idleMainLooper();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(id);
    }

    /**
     * The web screen holds its page fragment in the fl_web container, so the lookup is by
     * container id rather than by tag.
     */
    private static MoeBaseWebFragment page(FragmentActivity activity) {
        return (MoeBaseWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_web);
    }

    /**
     * Builds the single-page web screen for a URL passed as the "url" extra, the same extra the
     * bridge's diag_webview call sets (see bridgeOpensScreens).
     */
    private static MoeWebActivity webScreen(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoeWebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(MoeWebActivity.class, intent).setup().get();
    }

    /**
     * What the page does: window.albevel.call_native(json).
     */
    private static void bridge(MoeBaseWebFragment page, String type, String parames) {
        // Takes the object the fragment registered on its WebView under JS_INTERFACE, so the call
        // goes through the same entry the page's script uses.
        MoeBaseWebFragment.JsInterface js = (MoeBaseWebFragment.JsInterface)
                shadowOf(page.mWebView).getJavascriptInterface(MoeBaseWebFragment.JS_INTERFACE);
        // parames is pasted in raw, so it must already be JSON text such as "{}", and type is not
        // escaped, so it must contain no quote. For type "setPanel" and {"panelid":"fuli"} the
        // message is {"call_type":"setPanel","parames":{"panelid":"fuli"}}.
        js.call_native("{\"call_type\":\"" + type + "\",\"parames\":" + parames + "}");
        // Runs the work the call posted to the main thread, so started intents and loaded URLs are
        // in place when the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The parames of the last call_js the page got, having checked its call_type.
     */
    private static JSONObject answer(MoeBaseWebFragment page, String type) throws Exception {
        // Only the last loaded URL is visible, so the caller must read an answer before anything
        // else is loaded into the WebView.
        String url = shadowOf(page.mWebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:call_js("));
        // The 19 characters of "javascript:call_js(" and the closing bracket are cut off, leaving
        // a quoted JSON string literal. Wrapping it as {"s":...} lets JSONObject undo its escapes,
        // and the unescaped text is then parsed as the message object; an argument that is not a
        // string fails the String cast.
        JSONObject json = new JSONObject((String) new JSONObject("{\"s\":" + url.substring(19, url.length() - 1) + "}").get("s"));
        assertEquals(type, json.getString("call_type"));
        return json.getJSONObject("parames");
    }

    private static Intent next(Activity activity) {
        // Pops the oldest started intent off Robolectric's queue, so each call consumes one; with
        // none left it gives null, and the caller's next dereference fails.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabPagesShowTheConfigTabsAsWebPages() {
        MainTabActivity activity = mainTabs();
        // Each panel's tab count, tab titles and first page URL must match that panel's topnav
        // list in the cached config; an empty list would fail at get(0).
        for (String id : new String[]{"wanba", "fuli", "dingdong"}) {
            MoeBaseTabFragment tabs = panel(activity, id);
            List<TabInfo> expected = CacheManager.getInstance().getConfigInfo().topnav.get(id);
            assertEquals(expected.size(), tabs.tabLayout.getTabCount());
            for (int i = 0; i < expected.size(); i++) {
                assertEquals(expected.get(i).title, tabs.tabLayout.getTabAt(i).getText());
            }
            assertEquals(expected.get(0).url, shadowOf(tabs.getPage(0).mWebView).getLastLoadedUrl());
        }
    }

    @Test
    public void unreadCountsShowBadgesUntilTheTabIsSelected() {
        // Only the reply and msg counts are set, so tab 0 (replies) and tab 2 (私信) should get
        // badges and tab 1 none.
        Account.User user = server.accounts.newUser("小红");
        user.reply = 2;
        user.msg = 1;
        login(user);
        DingdongFragment dingdong = panel(mainTabs(), "dingdong");
        ((MoeApplication) RuntimeEnvironment.getApplication()).new MsgCountTask().run();
        waitFor("the reply badge", () -> badge(dingdong, 0) == View.VISIBLE);
        assertEquals(View.GONE, badge(dingdong, 1));
        assertEquals(View.VISIBLE, badge(dingdong, 2));

        // Selecting a tab clears only that tab's badge; tab 0's stays.
        dingdong.tabLayout.getTabAt(2).select();
        assertEquals(2, dingdong.vpContent.getCurrentItem());
        assertEquals(View.GONE, badge(dingdong, 2));
        assertEquals(View.VISIBLE, badge(dingdong, 0));
    }

    private static int badge(MoeBaseTabFragment tabs, int index) {
        // Reads the visibility of the unread label in the tab's custom view; a tab without a
        // custom view would throw NullPointerException here.
        return tabs.tabLayout.getTabAt(index).getCustomView().findViewById(R.id.tv_unread_msg).getVisibility();
    }

    @Test
    public void bridgeOpensScreens() {
        // Every bridge call below is followed by exactly one next(), so each assertion reads the
        // intent that call started.
        MoeWebActivity activity = webScreen(PAGE);
        MoeBaseWebFragment page = page(activity);
        bridge(page, "diag_download", "{}");
        assertEquals(DownloadManagerActivity.class.getName(), next(activity).getComponent().getClassName());
        bridge(page, "diag_login", "{}");
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
        bridge(page, "diag_webview", "{\"url\":\"http://www.gamehub.example/a\",\"mode\":\"\"}");
        assertEquals("http://www.gamehub.example/a", next(activity).getStringExtra("url"));

        bridge(page, "diag_imgview", "{\"sindex\":1,\"images\":[\"http://a/1.png\",\"http://a/2.png\"]}");
        Intent photos = next(activity);
        assertEquals(PhotoAlbumActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(1, photos.getIntExtra("index", 0));
        assertEquals(Arrays.asList("http://a/1.png", "http://a/2.png"), photos.getStringArrayListExtra("urls"));

        bridge(page, "diag_share", "{\"title\":\"好游戏\",\"imgurl\":\"\",\"content\":\"快来玩\",\"linkurl\":\"http://l/1\"}");
        Intent send = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("好游戏", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("快来玩 http://l/1", send.getStringExtra(Intent.EXTRA_TEXT));

        // Main-tab calls from a page outside the main tabs open them there.
        bridge(page, "diag_topnavwebview", "{\"topnav\":\"dingdong\",\"targettitle\":\"私信\",\"url\":\"http://u\"}");
        Intent tabs = next(activity);
        assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals("dingdong", tabs.getStringExtra("panel"));
        assertEquals("私信", tabs.getStringExtra("targettitle"));
        assertEquals("http://u", tabs.getStringExtra("url"));
        bridge(page, "diag_mygame", "{}");
        // diag_mygame opens the main tabs on the PANEL_DANMU panel.
        assertEquals(MainTabActivity.PANEL_DANMU, next(activity).getStringExtra("panel"));
    }

    @Test
    public void bridgeSwitchesPanelsAndTabs() {
        MainTabActivity activity = mainTabs();
        WanbaFragment wanba = panel(activity, "wanba");
        MoeBaseWebFragment page = wanba.getPage(0);
        // setTopnav selects a tab by its title; 攻略 is expected at index 1 of the wanba panel's
        // config tabs.
        bridge(page, "setTopnav", "{\"title\":\"攻略\"}");
        assertEquals(1, wanba.vpContent.getCurrentItem());

        bridge(page, "setPanel", "{\"panelid\":\"fuli\"}");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fuli").isVisible());

        // setPanelNav does three things in one call: it shows the dingdong panel, selects the tab
        // titled 私信 (index 2) and loads the given URL into that tab's page.
        bridge(page, "setPanelNav", "{\"topnav\":\"dingdong\",\"targettitle\":\"私信\",\"url\":\"" + PAGE + "\"}");
        DingdongFragment dingdong = (DingdongFragment) activity.getSupportFragmentManager().findFragmentByTag("dingdong");
        assertTrue(dingdong.isVisible());
        assertEquals(2, dingdong.vpContent.getCurrentItem());
        assertEquals(PAGE, shadowOf(dingdong.getPage(2).mWebView).getLastLoadedUrl());

        // Opened from elsewhere (diag_topnavwebview): the tab is chosen before its view exists.
        Intent intent = new Intent(activity, MainTabActivity.class).putExtra("panel", "dingdong")
                .putExtra("targettitle", "@我").putExtra("url", PAGE);
        MainTabActivity opened = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        // The chosen tab is applied by posted work, so the looper is idled before reading the
        // pager.
        ShadowLooper.idleMainLooper();
        dingdong = (DingdongFragment) opened.getSupportFragmentManager().findFragmentByTag("dingdong");
        // @我 is tab index 1, and the extra's URL goes to that tab's page rather than to the first.
        assertEquals(1, dingdong.vpContent.getCurrentItem());
        assertEquals(PAGE, shadowOf(dingdong.getPage(1).mWebView).getLastLoadedUrl());
    }

    @Test
    public void presenterAnswersReachThePage() throws Exception {
        MoeWebActivity screen = webScreen(PAGE);
        MoeBaseWebFragment page = page(screen);
        // A 1000x1000 PNG in the public Pictures folder gives the picker an item at grid position
        // 0.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "face.png"));
        bridge(page, "diag_newface", "{}");
        // Robolectric does not start activities itself, so the picker is built from the intent
        // diag_newface queued. Clicking item 0 and confirming returns that photo to the page's
        // fragment.
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, next(screen)).setup().get();
        ((GridView) picker.findViewById(R.id.gf_grid)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.gf_btn_confirm).performClick();
        // The upload and the newface answer come after the picker returns, so the test waits until
        // the page has been sent a URL naming newface.
        waitFor("the new face", () -> shadowOf(page.mWebView).getLastLoadedUrl().contains("newface"));
        String face = answer(page, "newface").getString("url");
        // The file the server stored is 800 pixels wide, so the 1000-pixel photo was scaled down
        // before upload.
        assertEquals(800, ImageIO.read(new ByteArrayInputStream(server.getFile(Uri.parse(face).getPath()))).getWidth());
        // From here the upload endpoint throws, so the second selection must end in the failure
        // toast with the progress dialog closed.
        server.on("native", "uploadimg", request -> {
            throw new IllegalStateException("disk full");
        });
        bridge(page, "diag_newface", "{}");
        picker = Robolectric.buildActivity(PhotoSelectActivity.class, next(screen)).setup().get();
        ((GridView) picker.findViewById(R.id.gf_grid)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.gf_btn_confirm).performClick();
        waitFor("the failed upload", () -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        bridge(page, "app_status", "{\"cntid\":\"7\",\"packid\":\"com.example.game\",\"version\":\"1.0\"}");
        // No download task is known for this package yet, so the status answered is 0.
        assertEquals(0, answer(page, "app_status").getInt("downstatus"));

        // A task for the same package and version is put in the recorder as downloading and
        // announced by broadcast. The page then gets a fresh app_status with downstatus 1 without
        // asking again, since no bridge call follows.
        DownloadTask task = new DownloadTask();
        task.url = "http://www.api-server.example/apk/game.apk";
        task.packName = "com.example.game";
        task.version = "1.0";
        task.state = DownloadTask.STATE_DOWNLOADING;
        DownloadTaskRecorder.getInstance().getDownloadTaskList().put(task.url, task);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("DOWNLOAD_BROADCAST_ACTION").putExtra("task", task));
        ShadowLooper.idleMainLooper();
        assertEquals(1, answer(page, "app_status").getInt("downstatus"));
    }

    @Test
    public void bridgeReadsAndChangesTheUser() throws Exception {
        login(server.accounts.newUser("小明"));
        MoeBaseWebFragment page = page(webScreen(PAGE));
        // setUserInfo changes one field per call; isquick is sent as the string "0" and comes back
        // from deviceinfo as the number 0.
        bridge(page, "setUserInfo", "{\"field\":\"nickname\",\"value\":\"小刚\"}");
        bridge(page, "setUserInfo", "{\"field\":\"isquick\",\"value\":\"0\"}");
        assertEquals("小刚", LoginManager.getInstance().getUserInfo().nickname);

        bridge(page, "deviceinfo", "{}");
        JSONObject info = answer(page, "deviceinfo");
        assertEquals("小刚", info.getString("nickname"));
        assertEquals(0, info.getInt("isquick"));
        assertFalse(info.getString("deviceid").isEmpty());

        // Logging out clears the stored user and reloads the page exactly once.
        bridge(page, "diag_logout", "{}");
        assertNull(LoginManager.getInstance().getUserInfo());
        assertEquals(1, shadowOf(page.mWebView).getReloadInvocations());
    }

    @Test
    public void dispatchedEventsReachEveryOpenPage() throws Exception {
        // Two web screens stay open at once, and an event dispatched from the first page is
        // answered to both as event_listener.
        MoeBaseWebFragment first = page(webScreen(PAGE));
        ActivityController<MoeWebActivity> second = Robolectric.buildActivity(MoeWebActivity.class,
                new Intent().putExtra("url", PAGE)).setup();
        bridge(first, "event_dispatch", "{\"name\":\"liked\",\"id\":3}");
        assertEquals("liked", answer(first, "event_listener").getString("name"));
        assertEquals(3, answer(page(second.get()), "event_listener").getInt("id"));

        // Once the second screen is destroyed it no longer gets events: its last answer is still
        // the earlier liked event, not shared.
        MoeBaseWebFragment closed = page(second.get());
        second.pause().stop().destroy();
        bridge(first, "event_dispatch", "{\"name\":\"shared\"}");
        assertEquals("liked", answer(closed, "event_listener").getString("name"));
    }

    @Test
    public void composerResultsGoBackToThePage() throws Exception {
        MoeWebActivity activity = webScreen(PAGE);
        MoeBaseWebFragment page = page(activity);
        // The result intent below carries no pid, yet the w8_data_reply answer has "9", so the
        // page side keeps it from this request.
        bridge(page, "editbox_bottom", "{\"bid\":\"5\",\"pid\":\"9\",\"mode\":\"reply\",\"deftext\":\"@小明 \"}");
        // getNextStartedActivityForResult pops the request so that receiveResult can be matched to
        // it.
        Intent composer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PostPublishActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("5", composer.getStringExtra("bid"));
        assertEquals("reply", composer.getStringExtra("mode"));
        assertEquals("@小明 ", composer.getStringExtra("deftext"));
        // receiveResult plays the composer returning RESULT_OK with the written text.
        shadowOf(activity).receiveResult(composer, Activity.RESULT_OK, new Intent().putExtra("bid", "5")
                .putExtra("title", "").putExtra("content", "@小明 同意").putExtra("mode", "reply")
                .putStringArrayListExtra("imgUrls", new ArrayList<>()));
        JSONObject reply = answer(page, "w8_data_reply");
        assertEquals(1, reply.getInt("ret"));
        assertEquals("9", reply.getString("pid"));
        assertEquals("@小明 同意", reply.getString("content"));

        bridge(page, "editbox_pop", "{\"bid\":\"5\",\"mode\":\"post\",\"deftext\":\"\"}");
        composer = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(composer, Activity.RESULT_OK, new Intent().putExtra("bid", "5")
                .putExtra("title", "标题").putExtra("content", "正文").putExtra("mode", "post")
                .putStringArrayListExtra("imgUrls", new ArrayList<>(Arrays.asList("http://i/1.png", "http://i/2.png"))));
        JSONObject post = answer(page, "w8_data_post");
        assertEquals("标题", post.getString("title"));
        assertEquals("http://i/1.png,http://i/2.png", post.getString("imgs"));
    }

    @Test
    public void userCentreShowsLoginForQuickUsersAndFadesItsTitle() {
        // A quick user (isquick 1) gets the login button on the user centre; the full user logged
        // in later does not.
        Account.User quick = server.accounts.newUser("萌友");
        quick.isquick = 1;
        login(quick);
        cacheConfig();
        // The controller is kept so the activity can be paused and resumed after the login
        // changes.
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MyFragment my = panel(controller.get(), "my");
        View loginIv = my.getView().findViewById(R.id.iv_first_login);
        assertEquals(View.VISIBLE, loginIv.getVisibility());
        assertEquals("http://www.gamehub.example/app20.php?ac=ucenter", shadowOf(my.mWebView).getLastLoadedUrl());
        loginIv.performClick();
        assertEquals(LoginActivity.class.getName(), next(controller.get()).getComponent().getClassName());
        my.getView().findViewById(R.id.fl_msg).performClick();
        assertEquals(PAGE, next(controller.get()).getStringExtra("url"));
        my.getView().findViewById(R.id.iv_download).performClick();
        assertEquals(DownloadManagerActivity.class.getName(), next(controller.get()).getComponent().getClassName());

        ImageView moeIv = (ImageView) my.getView().findViewById(R.id.iv_moe_title);
        View titleLl = my.getView().findViewById(R.id.ll_title);
        // The title fades in with scroll: at 100 pixels both alphas are 127, about half of 255,
        // and by 200 pixels they are fully opaque at 255.
        my.mWebView.scrollTo(0, 100);
        assertEquals(127, moeIv.getImageAlpha());
        assertEquals(127, titleLl.getBackground().getAlpha());
        my.mWebView.scrollTo(0, 200);
        assertEquals(255, moeIv.getImageAlpha());
        assertEquals(255, titleLl.getBackground().getAlpha());

        Account.User full = server.accounts.newUser("小明");
        login(full);
        // Pausing and resuming makes the fragment read the login state again. The login button
        // hides and the title background goes back to alpha 0, although nothing was scrolled.
        controller.pause().resume();
        assertEquals(View.GONE, loginIv.getVisibility());
        assertEquals(0, titleLl.getBackground().getAlpha());
    }

    @Test
    public void webScreenTakesTitleAndRightButtonFromThePage() {
        MoeWebActivity activity = webScreen(PAGE);
        MoeBaseWebFragment page = page(activity);
        // The page URL from the intent is loaded when the screen is created.
        assertEquals(PAGE, shadowOf(page.mWebView).getLastLoadedUrl());

        bridge(page, "webview_title", "{\"title\":\"活动详情\"}");
        assertEquals("活动详情", ((TextView) activity.findViewById(R.id.header_title_text)).getText().toString());
        bridge(page, "webview_topright", "{\"icon\":\"分享\",\"action\":\"onShare\",\"value\":\"7\"}");
        TextView right = (TextView) activity.findViewById(R.id.header_right_tv);
        assertEquals("分享", right.getText().toString());
        // Clicking the right button runs the page function named by action, with value passed as a
        // quoted string argument.
        right.performClick();
        assertEquals("javascript:onShare(\"7\")", shadowOf(page.mWebView).getLastLoadedUrl());

        // refuseTouchEvent: the page's container takes the next move and hands it to the page.
        ParentViewOnViewPager parent = (ParentViewOnViewPager) page.mWebView.getParent();
        long now = SystemClock.uptimeMillis();
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0);
        assertFalse(parent.onInterceptTouchEvent(move));
        bridge(page, "refuseTouchEvent", "{}");
        assertTrue(parent.onInterceptTouchEvent(move));

        // webview_close finishes the hosting activity.
        bridge(page, "webview_close", "{}");
        assertTrue(activity.isFinishing());
    }
}
