/*
 * Bridges a web page and native Android code. The page sends a JSON command string to call_native,
 * which picks a branch by call_type and reads its arguments from the nested parames object. Each
 * branch then calls back into the attached MainView, edits cached login data, launches another
 * app, or starts a download or upload request. Results flow back to the page through callJs, which
 * wraps a call_type and parames pair into a javascript:call_js(...) URL that the view runs. The
 * gameInfo field is the state the download path shares: app_status or a successful download
 * request sets it, gainDownloadStatus and callJsForDownload read it, and ToStartDownload
 * broadcasts its fields. Nearly every result depends on an attached view, since the view is the
 * only route back to the page.
 */
package com.albevel.moe.mvp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.ClipboardManager;
import android.util.Log;

import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.GameInfo;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.api.model.result.GameInfoResult;
import com.albevel.moe.api.model.result.UploadResult;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.download.DownloadTask;
import com.albevel.moe.download.DownloadTaskRecorder;
import com.albevel.moe.utils.DownloadUtil;
import com.albevel.moe.utils.FileUtil;
import com.albevel.moe.utils.IMUtils;
import com.albevel.moe.utils.InfoUtil;
import com.albevel.moe.utils.InstallingValidator;
import com.albevel.moe.utils.ToastUtils;
import com.ta.TAApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Mosby presenter; getView() returns null whenever no view is attached, which is why most branches
 * check it before calling the view.
 */
public class MainPresenter extends MvpBasePresenter<MainPresenter.MainView> {
    /**
     * Game currently tracked for download status; null until an app_status command or a successful
     * download or redownload request fills it, and replaced as a whole by each of those.
     */
    private  GameInfo gameInfo;

    /**
     * May return null before any app_status, download or redownload command has been handled.
     */
    public GameInfo getGameInfo() {
        return gameInfo;
    }

    /**
     * Operations the presenter asks of the screen; callJs receives a ready javascript: URL to run
     * in the page, while the others correspond to call_native command types.
     */
    public interface MainView extends MvpView {
        void gotoDownloadAct();

        void logout();

        void gotoMyGameAct();

        void gotoLogin();

        void setTitle(String text);

        void setTopRight(String icon, String action, String value);

        void close();

        void setPanel(String id);

        void setPanelNav(String topnav, String targettitle, String url);

        void setTopnav(String title);

        void event_listener(JSONObject jsonObject);

        void editboxBottom(String bid, String pid, String mode, String deftext);

        void editbox(String bid, String deftext, String mode);

        void gotoTopNav(String topnav, String targettitle, String url);

        void gotoWebView(String url, String mode);

        void onTouchHtmlViewPager();

        void showSelectPicOptions();

        void gotoPhotoView(int index, ArrayList<String> images);

        void share(String title, String linkurl, String imgurl, String content);

        void refresh();

        void callJs(String url);

        void showLoading();

        void dismissLoading();
    }


    /**
     * Expected input shape: {"call_type":"webview_title","parames":{"title":"Home"}}. parames is
     * read with getJSONObject, so it must be present as an object even for commands that ignore
     * it. Otherwise a JSONException is thrown and printed, and nothing is dispatched. An unknown
     * call_type falls through every branch and does nothing.
     */
    public void call_native(String paramJson) {
        // With no view attached the whole command is dropped, including commands that never touch
        // the view, such as copytext, setUserInfo or download.
        if (getView() != null) {
            try {
                JSONObject jsonObject = new JSONObject(paramJson);
                // optString yields an empty string when call_type is missing, which matches no
                // branch, so the equals calls never see null.
                String call_type = jsonObject.optString("call_type");
                JSONObject paramers = jsonObject.getJSONObject("parames");
                if (call_type.equals("diag_download")) {//去下载页面
                    if (getView() != null) {
                        getView().gotoDownloadAct();
                    }
                } else if (call_type.equals("diag_newface")) {//选择相册或相机进行图片上传
                    if (getView() != null) {
                        getView().showSelectPicOptions();
                    }
                } else if (call_type.equals("editbox_pop")) {//标题编辑
                    if (getView() != null) {
                        // getString throws JSONException for a missing key, so bid, mode and
                        // deftext are all required; the catch below then abandons the command
                        // without calling the view.
                        String bid = paramers.getString("bid");
                        String mode = paramers.getString("mode");
                        String deftext = paramers.getString("deftext");
                        getView().editbox(bid, deftext, mode);
                    }
                } else if (call_type.equals("editbox_bottom")) {
                    if (getView() != null) {
                        String bid = paramers.getString("bid");
                        String mode = paramers.getString("mode");
                        String pid = paramers.getString("pid");
                        String deftext = paramers.getString("deftext");
                        getView().editboxBottom(bid, pid, mode, deftext);
                    }
                } else if (call_type.equals("event_dispatch")) {
                    if (getView() != null) {
                        getView().event_listener(paramers);
                    }
                } else if (call_type.equals("diag_imgview")) {
                    // Both sindex and images are required; each array entry is read with getString
                    // and copied in order into the list handed to the photo view.
                    int sindex = paramers.getInt("sindex");
                    ArrayList<String> imgUrls = new ArrayList<>();
                    JSONArray jsonArray = paramers.getJSONArray("images");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        imgUrls.add(jsonArray.getString(i));
                    }
                    if (getView() != null) {
                        getView().gotoPhotoView(sindex, imgUrls);
                    }
                } else if (call_type.equals("diag_topnavwebview")) {
                    String topnav = paramers.getString("topnav");
                    String targettitle = paramers.getString("targettitle");
                    String url = paramers.getString("url");
                    if (getView() != null) {
                        getView().gotoTopNav(topnav, targettitle, url);
                    }
                } else if (call_type.equals("diag_webview")) {
                    String url = paramers.getString("url");
                    String mode = paramers.getString("mode");
                    if (getView() != null) {
                        getView().gotoWebView(url, mode);
                    }
                } else if (call_type.equals("refuseTouchEvent")) {
                    if (getView() != null) {
                        getView().onTouchHtmlViewPager();
                    }
                } else if (call_type.equals("webview_close")) {
                    if (getView() != null) {
                        getView().close();
                    }
                } else if (call_type.equals("webview_topright")) {
                    String icon = paramers.getString("icon");
                    String action = paramers.getString("action");
                    String value = paramers.getString("value");
                    if (getView() != null) {
                        getView().setTopRight(icon, action, value);
                    }
                } else if (call_type.equals("webview_title")) {
                    String title = paramers.getString("title");
                    if (getView() != null) {
                        getView().setTitle(title);//模块标题
                    }
                } else if (call_type.equals("copytext")) {
                    String text = paramers.getString("text");
                    // The text is trimmed inside copy before it reaches the clipboard; copying
                    // uses the application context rather than the view.
                    copy(text, MoeApplication.getApplication());
                } else if (call_type.equals("setPanel")) {
                    String id = paramers.getString("panelid");
                    getView().setPanel(id);
                } else if (call_type.equals("setPanelNav")) {
                    String topnav = paramers.getString("topnav");
                    String targettitle = paramers.getString("targettitle");
                    String url = paramers.getString("url");
                    if (getView() != null) {
                        getView().setPanelNav(topnav, targettitle, url);
                    }
                } else if (call_type.equals("setTopnav")) {//当前位置标题
                    String title = paramers.getString("title");
                    getView().setTopnav(title);
                } else if (call_type.equals("diag_share")) {//分享
                    String title = paramers.getString("title");
                    String imgurl = paramers.getString("imgurl");
                    String content = paramers.getString("content");
                    String linkurl = paramers.getString("linkurl");
                    getView().share(title, linkurl, imgurl, content);
                } else if (call_type.equals("app_status")) {//下载初始化
                    //"cntid":"游戏的ID", "packid":"包名",version:版本号   用于初始化游戏信息
                    String cntid = paramers.optString("cntid");
                    String packid = paramers.optString("packid");
                    String version = paramers.optString("version");
                    gameInfo = new GameInfo();
                    gameInfo.cntid = cntid;
                    gameInfo.packid = packid;
                    gameInfo.version = version;
                    gainDownloadStatus();
                } else if (call_type.equals("open_app")) { //启动游戏
                    String packid = paramers.optString("packid");
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity, in which case the command is ignored.
                    PackageManager packageManager = TAApplication.getApplication().getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage(packid);
                    if (intent != null) {
                        TAApplication.getApplication().startActivity(intent);
                    }
                } else if (call_type.equals("setUserInfo")) {//更新缓存的用户信息
                    // Only one field changes per command, matched by exact name. An unrecognised
                    // field changes nothing, but the user info is still saved. With no logged-in
                    // user the whole command is ignored.
                    UserInfo userInfo = LoginManager.getInstance().getUserInfo();
                    if (userInfo != null) {
                        String field = paramers.optString("field");
                        String value = paramers.optString("value");
                        if ("nickname".equals(field)) {
                            userInfo.nickname = value;
                            // head is recomputed from the new nickname so the two stay consistent
                            // in the saved user info.
                            userInfo.head = IMUtils.getHead(userInfo.nickname);
                        }
                        if ("headurl".equals(field)) {
                            userInfo.headurl = value;
                        }
                        if ("phonenum".equals(field)) {
                            userInfo.phonenum = value;
                        }
                        if ("signature".equals(field)) {
                            userInfo.signature = value;
                        }
                        if ("moecoin".equals(field)) {
                            userInfo.moecoin = value;
                        }
                        if ("moepoint".equals(field)) {
                            userInfo.moepoint = value;
                        }
                        if ("msgcount".equals(field)) {
                            // msgcount and isquick must be integer strings. Integer.parseInt
                            // throws NumberFormatException otherwise, which the JSONException
                            // handler below does not catch.
                            userInfo.msgcount = Integer.parseInt(value);
                        }
                        if ("gender".equals(field)) {
                            userInfo.gender = value;
                        }
                        if ("logintime".equals(field)) {
                            userInfo.logintime = value;
                        }
                        if ("lastmsgtime".equals(field)) {
                            userInfo.lastmsgtime = value;
                        }
                        if ("checkinday".equals(field)) {
                            userInfo.checkinday = value;
                        }
                        if ("bornday".equals(field)) {
                            userInfo.bornday = value;
                        }
                        if ("feeltitle".equals(field)) {
                            userInfo.feeltitle = value;
                        }
                        if ("isquick".equals(field)) {
                            userInfo.isquick = Integer.parseInt(value);
                        }
                        LoginManager.getInstance().saveUserInfo(userInfo);
                    }
                } else if (call_type.equals("deviceinfo")) {//获取用户信息
                    UserInfo userInfo = LoginManager.getInstance().getUserInfo();
                    if (userInfo != null) {
                        // The device id is written onto the returned UserInfo but not saved. The
                        // whole object is then serialised with Gson and re-parsed into a
                        // JSONObject so callJs can nest it under parames.
                        userInfo.deviceid = InfoUtil.getUUID(MoeApplication.getApplication());
                        Gson gson = new Gson();
                        callJs("deviceinfo", new JSONObject(gson.toJson(userInfo)));
                    }
                } else if (call_type.equals("diag_login")) {//跳转登录页面
                    // diag_login, diag_logout and diag_mygame take no arguments beyond the
                    // required parames object.
                    getView().gotoLogin();
                } else if (call_type.equals("diag_logout")) {//退出登录
                    getView().logout();
                } else if (call_type.equals("diag_mygame")) {//去我的游戏界面
                    getView().gotoMyGameAct();
                } else if (call_type.equals("download")) {//下载
                    String userid = paramers.optString("userid");
                    String cntid = paramers.optString("cntid");
                    String packid = paramers.optString("packid");
                    String areatype = paramers.optString("areatype");
                    // download and redownload send the same URL request with the page's cntid,
                    // areatype, packid and userid; they differ only in the flag later passed to
                    // ToStartDownload.
                    ApiManager.getAlbeVelAPI().getDownloadUrl("native", "apkurl", cntid, areatype, packid, userid, new Callback<GameInfoResult>() {
                        @Override
                        public void success(GameInfoResult result, Response response) {
                            if (result != null) {
                                // The server result is stamped with the request's userid, cntid
                                // and areatype so that later app_status reports echo what the page
                                // sent. gameInfo is replaced before the broadcast because
                                // ToStartDownload reads its fields.
                                result.data.userid = userid;
                                result.data.cntid = cntid;
                                result.data.areatype = areatype;
                                gameInfo = result.data;
                                ToStartDownload(false);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure only a toast is shown; gameInfo keeps its previous value
                            // and the page gets no status update.
                            ToastUtils.showShortToast(MoeApplication.getApplication(), "请求失败");
                        }
                    });
                } else if (call_type.equals("redownload")) {//重新下载覆盖下载
                    String userid = paramers.optString("userid");
                    String cntid = paramers.optString("cntid");
                    String packid = paramers.optString("packid");
                    String areatype = paramers.optString("areatype");
                    ApiManager.getAlbeVelAPI().getDownloadUrl("native", "apkurl", cntid, areatype, packid, userid, new Callback<GameInfoResult>() {
                        @Override
                        public void success(GameInfoResult result, Response response) {
                            if (result != null) {
                                result.data.userid = userid;
                                result.data.cntid = cntid;
                                result.data.areatype = areatype;
                                gameInfo = result.data;
                                // true selects the REQUEST_COMMAND_REDOWNLOAD command in the
                                // broadcast instead of REQUEST_COMMAND_ADD.
                                ToStartDownload(true);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastUtils.showShortToast(MoeApplication.getApplication(), "请求失败");
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Writes text to the system clipboard after trimming surrounding whitespace, through the older
     * android.text ClipboardManager interface.
     */
    public void copy(String text, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text.trim());
    }

    /**
     * Builds {"call_type":type,"parames":parames} and hands the view a javascript: URL. For type
     * newface and {"url":"u"}, the page's call_js receives the string
     * {"call_type":"newface","parames":{"url":"u"}} and must parse it itself.
     */
    private void callJs(String type, JSONObject parames) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("call_type", type);
            sendJson.put("parames", parames);
            // pass the JSON as a properly escaped JS string literal
            getView().callJs("javascript:call_js(" + JSONObject.quote(sendJson.toString()) + ")");
        } catch (Exception e) {
            // Any exception, including a NullPointerException when no view is attached, is only
            // printed, so a message for a detached page is lost.
            e.printStackTrace();
        }
    }


    /**
     * Reports a new post to the page as w8_data_post. images is iterated directly, so callers pass
     * a list; an empty list gives an empty imgs string.
     */
    public void publishPost(int ret, String bid, String title, String content, List<String> images) {
        JSONObject parames = new JSONObject();
        try {
            parames.put("ret", ret);
            parames.put("bid", bid);
            parames.put("title", title);
            parames.put("content", content);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < images.size(); i++) {
                // Only the last element goes in without a trailing comma, so [a.jpg, b.jpg]
                // becomes "a.jpg,b.jpg" and n images yield n-1 separators.
                if (i == images.size() - 1)
                    buffer.append(images.get(i));
                else
                    buffer.append(images.get(i) + ",");
            }
            parames.put("imgs", buffer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs("w8_data_post", parames);
    }

    /**
     * Same payload as publishPost with pid and mode added, sent as w8_data_reply; here a null
     * images list is accepted and gives an empty imgs string.
     */
    public void replyPost(int ret, String bid, String pid, String mode, String title, String content, List<String> images) {
        JSONObject parames = new JSONObject();
        try {
            parames.put("ret", ret);
            parames.put("bid", bid);
            parames.put("pid", pid);
            parames.put("mode", mode);
            parames.put("title", title);
            parames.put("content", content);
            StringBuffer buffer = new StringBuffer();
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    if (i == images.size() - 1)
                        buffer.append(images.get(i));
                    else
                        buffer.append(images.get(i) + ",");
                }
            }
            parames.put("imgs", buffer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs("w8_data_reply", parames);
    }

    /**
     * 通知页面事件监听
     */
    public void callJsForEventListener(JSONObject jsonObject) {
        // The given object is forwarded unchanged as parames under call_type event_listener.
        callJs("event_listener", jsonObject);
    }

    /**
     * Sends the tracked game's ids plus downstatus as app_status. If gameInfo is null, the page
     * receives an empty parames object with no downstatus, so the value passed in is not
     * delivered.
     */
    public void callJsForDownload(int downstatus) {
        JSONObject jsonObject = new JSONObject();
        if (gameInfo != null) {
            try {
                jsonObject.put("userid", gameInfo.userid);//用户Id
                jsonObject.put("cntid", gameInfo.cntid);//内容Id
                jsonObject.put("packid", gameInfo.packid);//包名
                jsonObject.put("areatype", gameInfo.areatype);
                jsonObject.put("version", gameInfo.version);//版本号
                jsonObject.put("downstatus", downstatus);//下载状态
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("download", "" + jsonObject.toString());
        callJs("app_status", jsonObject);
    }


    /**
     * 图片更新成功
     */
    public void updateImageUrl(String imageUrl) {
        // Tells the page the uploaded image URL under call_type newface; the upload success
        // callback calls it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", imageUrl);
            callJs("newface", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     */
    public void uploadImage(File file) {
        // The loading indicator is shown before the request and dismissed on both success and
        // failure, so each show has a matching dismiss while a view stays attached.
        if (getView() != null) {
            getView().showLoading();
        }

        // The file is always sent with an image/jpeg content type, whatever its actual format.
        TypedFile typedFile = new TypedFile("image/jpeg", file);
        ApiManager.getAlbeVelAPI().uploadImage("native", "uploadimg", typedFile, new Callback<UploadResult>() {
            @Override
            public void success(UploadResult uploadResult, Response response) {
                // The bigurl from the response goes to the page before the loading indicator is
                // cleared.
                updateImageUrl(uploadResult.bigurl);
                if (getView() != null) {
                    getView().dismissLoading();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getView() != null) {
                    getView().dismissLoading();
                }
                ToastUtils.showShortToast(MoeApplication.getApplication(), "上传图片失败");
            }
        });

    }


    //查询下载状态并通知页面
    public void gainDownloadStatus() {
        // Does nothing when no game is tracked. A recorded task for this package and version takes
        // precedence. Without a task, the only codes reported are 5 when the package is installed
        // or 0 otherwise.
        if (gameInfo != null) {
            DownloadTask task = DownloadTaskRecorder.getInstance().hasGameTask(gameInfo.packid, gameInfo.version);
            if (task != null) {
                Log.d("download", "packagename:" + gameInfo.packid);
                // The task's URL is copied into and_link first because getDownloadStatus derives
                // the local APK file name from it.
                gameInfo.and_link = task.url;
                getDownloadStatus(task.state, task.alreadyDownloadPercent);
            } else {
                boolean isInstall = InstallingValidator.getInstance().isAppExist(MoeApplication.getApplication(), gameInfo.packid);
                if (isInstall) {
                    callJsForDownload(5);
                } else {
                    callJsForDownload(0);
                }

            }

        }

    }

    /**
     * Maps a task state to the page's status codes in priority order: installed gives 5;
     * installing or an APK file already present gives 4; downloading or waiting gives 1; paused
     * gives 2; anything else gives 3. Because the file check comes before the state checks, a task
     * whose APK exists reports 4 even while its state is still downloading.
     */
    private void getDownloadStatus(int downloadStatus, int alreadyDownloadPercent) {
        String packName = gameInfo.packid;
        String apkFileName = DownloadUtil.getCApkFileFromUrl(gameInfo.and_link);
        boolean isInstall = InstallingValidator.getInstance().isAppExist(MoeApplication.getApplication(), packName);
        if (isInstall) {//是否已经安装
            callJsForDownload(5);
        } else if (downloadStatus == DownloadTask.STATE_INSTALLING) {
            callJsForDownload(4);
        } else if (FileUtil.isFileExist(apkFileName)) {
            callJsForDownload(4);
        } else if (downloadStatus == DownloadTask.STATE_DOWNLOADING) {
            callJsForDownload(1);
        } else if (downloadStatus == DownloadTask.STATE_WAITING) {
            callJsForDownload(1);
        } else if (downloadStatus == DownloadTask.STATE_PAUSED) {
            callJsForDownload(2);
        } else {
            callJsForDownload(3);
        }
    }

    /**
     * Requests a download of gameInfo by broadcasting an ALBEVEL_DOWNLOAD_REQUEST_ACTION intent.
     * gameInfo is read without a null check, so this runs only right after a download callback has
     * set it.
     */
    private void ToStartDownload(boolean reDownload) {
        Intent intent = new Intent("ALBEVEL_DOWNLOAD_REQUEST_ACTION");
        if (reDownload) {
            intent.putExtra("command", "REQUEST_COMMAND_REDOWNLOAD");
        } else {
            intent.putExtra("command", "REQUEST_COMMAND_ADD");
        }
        intent.putExtra("url", gameInfo.and_link);
        intent.putExtra("iconUrl", gameInfo.icon);
        intent.putExtra("name", gameInfo.title);
        // size is sent as the constant 1024 for every game.
        intent.putExtra("size", 1024);
        intent.putExtra("packName", gameInfo.packid);
        // cntid must be a decimal number string; Long.valueOf throws NumberFormatException
        // otherwise and the broadcast is not sent.
        intent.putExtra("appId", Long.valueOf(gameInfo.cntid));
        intent.putExtra("version", gameInfo.version);
        intent.putExtra("page", "应用详情");
        MoeApplication.getApplication().sendBroadcast(intent);
    }


}
