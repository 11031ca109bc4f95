/*
 * Shows the user's games as a list with one MyGameBean per row: icon, name, and one action button
 * whose label, colors and click handler come from whether the package is installed, whether an apk
 * for the row's download URL is on disk, and the bean's downloadStatus. The pause, continue and
 * download handlers change the bean's status and send an ALBEVEL_DOWNLOAD_REQUEST_ACTION broadcast
 * carrying a command and the URL. They then call notifyDataSetChanged, so getView redraws the row
 * through initDownloadState. The download handler first asks the API for a fresh link and
 * broadcasts only when the reply carries game data. Callers supply rows through update, which
 * replaces the whole list.
 */
package com.albevel.moe.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmevan.albevel.R;
import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.GameInfo;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.api.model.result.GameInfoResult;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.data.AppDownloadBean;
import com.albevel.moe.data.MyGameBean;
import com.albevel.moe.download.DownloadTask;
import com.albevel.moe.download.DownloadTaskRecorder;
import com.albevel.moe.ui.LoginActivity;
import com.albevel.moe.utils.DownloadUtil;
import com.albevel.moe.utils.DrawUtil;
import com.albevel.moe.utils.FileUtil;
import com.albevel.moe.utils.InstallingValidator;
import com.albevel.moe.utils.ToastUtils;
import com.squareup.picasso.Picasso;
import com.ta.TAApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyGameAdapter extends BaseAdapter {

    /**
     * Used for Picasso loads and the login redirect, so it must be able to start activities; the
     * inflater is built from it once in the constructor.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Backing list that getView indexes by position. update clears it and refills it in place
     * rather than swapping the reference.
     */
    private List<MyGameBean> mygameList = new ArrayList<MyGameBean>();

    /**
     * Shared by the whole row content and the launch button, so both tags must hold the row's
     * MyGameBean.
     */
    private OnClickListener mOpenAppClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            UserInfo info = LoginManager.getInstance().getUserInfo();
            // A missing user or a user with isquick equal to 1 goes to the login screen instead of
            // launching the game.
            if (info != null && info.isquick != 1) {
                MyGameBean game = (MyGameBean) v.getTag();
                String packName = game.packageName;

                /**
                 * 添加的包名跟appid数据
                 */
                AppDownloadBean bean = new AppDownloadBean();
                // The numeric id becomes a string by concatenation, e.g. id 42 gives "42".
                bean.appId = "" + game.id;
                bean.packageName = packName;
                bean.version = game.version;
                bean.downloadSource = "AlbeVel";
                try {
                    // Stores the package record only when queryPackage2 finds none, so repeated
                    // launches don't save the same package twice. Any exception here or during the
                    // launch is only printed, so a failed launch shows the user nothing.
                    if(MoeApplication.dao.queryPackage2(packName) == null){
                        MoeApplication.dao.savePackageName(bean);
                    }

                    PackageManager packageManager = TAApplication.getApplication().getPackageManager();
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity; whatever startActivity then throws is caught
                    // below.
                    Intent intent = packageManager.getLaunchIntentForPackage(packName);
                    TAApplication.getApplication().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //跳转到登陆界面
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                ToastUtils.showShortToast(mContext, "请先登录");
            }
        }
    };

    /**
     * Unlike the other handlers, this one expects a String file path in the tag, set by the
     * install branch of initDownloadState; a wrong tag type fails the cast inside the try and is
     * only printed.
     */
    private OnClickListener mOpenApkClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                String path = (String) v.getTag();
                File apkFile = new File(path);
                Intent intent = new Intent();
                // Needed because the activity is started from the application context, not from an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // A file Uri with the apk MIME type hands the file to the system package
                // installer.
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                TAApplication.getApplication().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 暂停下载
     */
    private OnClickListener mPauseClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            MyGameBean info = (MyGameBean) v.getTag();
            // The status is changed locally before the broadcast so the redraw shows the continue
            // button at once; initDownloadState renders STATE_PAUSED that way.
            info.downloadStatus = DownloadTask.STATE_PAUSED;
            // The download side is reached only through this action string; the command extra
            // selects the operation and the url extra identifies the task.
            Intent intent = new Intent("ALBEVEL_DOWNLOAD_REQUEST_ACTION");
            intent.putExtra("command", "REQUEST_COMMAND_PAUSE");
            intent.putExtra("url", info.downloadUrl);
            TAApplication.getApplication().sendBroadcast(intent);
            MyGameAdapter.this.notifyDataSetChanged();
        }
    };

    /**
     * 继续下载
     */
    private OnClickListener mContinueClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            MyGameBean info = (MyGameBean) v.getTag();
            // Setting STATE_WAITING makes the row draw in the waiting state with its click
            // listener removed, so a second tap cannot send another continue command.
            info.downloadStatus = DownloadTask.STATE_WAITING;
            Intent intent = new Intent("ALBEVEL_DOWNLOAD_REQUEST_ACTION");
            intent.putExtra("command", "REQUEST_COMMAND_CONTINUE");
            intent.putExtra("url", info.downloadUrl);
            TAApplication.getApplication().sendBroadcast(intent);
            MyGameAdapter.this.notifyDataSetChanged();
        }
    };

    /**
     * 下载最新版
     */
    private OnClickListener mDownloadClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Final so the asynchronous callback updates the same bean the row was drawn from.
            final MyGameBean info = (MyGameBean) v.getTag();

            // The game id goes as a string together with areatype and the package name; the reply
            // arrives later in success or failure, off this click.
            ApiManager.getAlbeVelAPI().getDownloadUrl("native", "apkurl", "" + info.id, info.areatype, info.packageName, "",
                    new Callback<GameInfoResult>() {
                        @Override
                        public void success(GameInfoResult result, Response response) {
                            GameInfo gameInfo = result.data;
                            // With no data in the reply nothing changes and the row keeps its
                            // button; failure is ignored as well.
                            if (gameInfo != null) {
                                // downloadUrl is also the key for the task lookup in
                                // DownloadTaskRecorder and the source of the apk path in
                                // checkFileExist, so later redraws follow the new link.
                                info.downloadUrl = gameInfo.and_link;
                                info.downloadStatus = DownloadTask.STATE_WAITING;
                                Intent intent = new Intent("ALBEVEL_DOWNLOAD_REQUEST_ACTION");
                                // Rows flagged needUpdate add a new download; other rows ask for a
                                // redownload of the same game.
                                if (info.needUpdate) {
                                    //更新+下载新的版本
                                    intent.putExtra("command",
                                            "REQUEST_COMMAND_ADD");
                                } else {
                                    //重新下载
                                    intent.putExtra("command",
                                            "REQUEST_COMMAND_REDOWNLOAD");
                                }
                                intent.putExtra("url", info.downloadUrl);
                                intent.putExtra("iconUrl", info.iconUrl);
                                intent.putExtra("name", info.name);
                                intent.putExtra("size", info.size);
                                intent.putExtra("packName", info.packageName);
                                // Adding 0L makes the extra a long, so a receiver reading it with
                                // getLongExtra finds it instead of the default.
                                intent.putExtra("appId", 0L + info.id);
                                intent.putExtra("version", info.version);
                                intent.putExtra("page", "我的游戏");

                                MoeApplication.getApplication().sendBroadcast(intent);
                                MyGameAdapter.this.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
        }
    };

    public MyGameAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Reuses convertView through the ViewHolder kept in its tag, so each branch below must reset
     * every view property it touches, or a recycled row keeps the previous game's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.updatelist_item, null);

            holder.contentRl = (RelativeLayout) convertView
                    .findViewById(R.id.rl_content);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.item_recommend_image);
            holder.name = (TextView) convertView
                    .findViewById(R.id.item_recommend_appname);

            holder.progressbar = (ProgressBar)convertView.findViewById(R.id.progress);
            holder.speed = (TextView) convertView
                    .findViewById(R.id.speed);
            holder.currentSize = (TextView) convertView
                    .findViewById(R.id.current_size);
            holder.totalSize = (TextView) convertView
                    .findViewById(R.id.item_recommend_size);
            holder.opeara = (Button) convertView
                    .findViewById(R.id.operator);
            holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
            holder.gap = convertView.findViewById(R.id.gap);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyGameBean info = mygameList.get(position);

        // The bean tag lets mOpenAppClickListener know which game to launch when the row is
        // tapped.
        holder.contentRl.setTag(info);
        holder.contentRl.setOnClickListener(mOpenAppClickListener);

        // INVISIBLE still takes layout space, so the 20dp width below keeps the row content
        // aligned.
        holder.arrow.setVisibility(View.INVISIBLE);
        holder.arrow.getLayoutParams().width =  DrawUtil.dip2px(TAApplication.getApplication(),20);

        // Only the last row hides its gap; the other rows set it VISIBLE again because recycled
        // views may carry the hidden state.
        if (position == getCount() - 1) {
            holder.gap.setVisibility(View.INVISIBLE);
        } else {
            holder.gap.setVisibility(View.VISIBLE);
        }

        // The placeholder shows while the icon loads and stays if it fails.
        Picasso.with(mContext).load(info.iconUrl).placeholder(R.drawable.default_icon).into(holder.icon);
        holder.name.setText(info.name);

         initDownloadState(info, holder.progressbar, holder.speed, holder.currentSize, holder.totalSize, holder.opeara);

        return convertView;
    }

    /**
     * Picks one of eight button states in a fixed order: installed and not busy gives update or
     * launch; then installing; then an apk file on disk gives install; then downloading, waiting,
     * paused; otherwise download. For example, an installed game in STATE_PAUSED skips the first
     * branch and shows install if its apk exists, otherwise continue.
     */
    private void initDownloadState(MyGameBean info,  ProgressBar progressbar,TextView speed,
                                   TextView currentSize,TextView totalSize,Button opeara) {

        boolean exist = InstallingValidator.getInstance().isAppExist(TAApplication.getApplication(),info.packageName);

        // Downloading, paused and waiting are excluded so an installed game whose update is in
        // progress still shows its progress instead of the update or launch button.
        if (exist && info.downloadStatus != DownloadTask.STATE_DOWNLOADING
                && info.downloadStatus != DownloadTask.STATE_PAUSED
                && info.downloadStatus != DownloadTask.STATE_WAITING) {

            if (info.needUpdate) {
                //更新
                progressbar.setVisibility(View.GONE);
                speed.setVisibility(View.VISIBLE);

                currentSize.setVisibility(View.GONE);
                totalSize.setVisibility(View.GONE);

                opeara.setText("更新");
                opeara.setBackgroundResource(R.drawable.downloadmanager_update_btn_bg);
                ColorStateList csl = TAApplication.getApplication().getResources()
                        .getColorStateList(R.color.downloadmanager_update_selector);
                if (csl != null) {
                    opeara.setTextColor(csl);
                }
                opeara.setTag(info);
                opeara.setOnClickListener(mDownloadClickListener);

                // Sets progress on a bar that this branch has just hidden.
                progressbar.setProgress(info.alreadyDownloadPercent);

                // E.g. version 2.1 and apkSize 15M give "升至 V2.1   需:15M流量".
                speed.setText("升至 V" + info.version + "   需:" + info.apkSize
                        + "流量");
            } else {
                //启动
                progressbar.setVisibility(View.GONE);
                speed.setVisibility(View.VISIBLE);

                currentSize.setVisibility(View.GONE);
                totalSize.setVisibility(View.GONE);

                opeara.setText("启动");
                opeara.setBackgroundResource(R.drawable.downloadmanager_open_btn_bg);
                ColorStateList csl = TAApplication.getApplication().getResources()
                        .getColorStateList(R.color.downloadmanager_open_selector);
                if (csl != null) {
                    opeara.setTextColor(csl);
                }
                opeara.setTag(info);
                opeara.setOnClickListener(mOpenAppClickListener);

                speed.setVisibility(View.VISIBLE);
                // downcount is shown as a player count.
                speed.setText(info.downcount + "人在玩");
            }
        } else if (info.downloadStatus == DownloadTask.STATE_INSTALLING) {
            //安装中
            progressbar.setVisibility(View.GONE);
            speed.setVisibility(View.VISIBLE);

            currentSize.setVisibility(View.GONE);
            totalSize.setVisibility(View.GONE);

            opeara.setText("安装中");
            opeara.setBackgroundResource(R.drawable.downloadmanager_installing_btn_bg);
            // A fixed color and a null listener make the button inert while installing; the null
            // also clears any listener left from a recycled row.
            opeara.setTextColor(0xff669900);
            opeara.setOnClickListener(null);
            speed.setText("等待安装");
        } else {
            // A finished apk on disk wins over the stored status: a row still marked
            // STATE_DOWNLOADING shows the install button once the file exists.
            if (checkFileExist(info)) {
                //安装
                progressbar.setVisibility(View.GONE);
                speed.setVisibility(View.VISIBLE);

                currentSize.setVisibility(View.GONE);
                totalSize.setVisibility(View.GONE);

                opeara.setText("安装");
                opeara.setBackgroundResource(R.drawable.downloadmanager_install_btn_bg);
                ColorStateList csl = TAApplication.getApplication().getResources()
                        .getColorStateList(R.color.downloadmanager_install_selector);
                if (csl != null) {
                    opeara.setTextColor(csl);
                }

                // The tag is the apk path built from the download URL, the String that
                // mOpenApkClickListener reads.
                String path = DownloadUtil.getCApkFileFromUrl(info.downloadUrl);
                opeara.setTag(path);
                opeara.setOnClickListener(mOpenApkClickListener);


                speed.setText("等待安装");
            } else if (info.downloadStatus == DownloadTask.STATE_DOWNLOADING) {
                //下载中
                progressbar.setVisibility(View.VISIBLE);
                speed.setVisibility(View.VISIBLE);

                currentSize.setVisibility(View.VISIBLE);
                totalSize.setVisibility(View.VISIBLE);

                opeara.setText("暂停");
                opeara.setBackgroundResource(R.drawable.downloadmanager_pause_btn_bg);
                ColorStateList csl = TAApplication.getApplication().getResources()
                        .getColorStateList(R.color.downloadmanager_pause_selector);
                if (csl != null) {
                    opeara.setTextColor(csl);
                }
                opeara.setTag(info);
                opeara.setOnClickListener(mPauseClickListener);

                progressbar.setProgress(info.alreadyDownloadPercent);

                // size is treated as KB and scaled to bytes, and +0.5 before the cast rounds to
                // the nearest byte. E.g. size 20480 at 50 percent gives 20480*1024*0.5 = 10485760
                // bytes, formatted as about 10 MB.
                long bytes = (long)(info.size*1024.0*info.alreadyDownloadPercent/100.0 + 0.5);
                String alreadyDownload = Formatter.formatShortFileSize(TAApplication.getApplication(), bytes);
                currentSize.setText(alreadyDownload+"/");
                // The 1024L literal makes the product a long before formatting.
                totalSize.setText(Formatter.formatShortFileSize(TAApplication.getApplication(), (info.size*1024L)));

                // Live speed comes from the task registered under the row's URL; with no such task
                // the row shows 0KB/S.
                Map<String, DownloadTask> tasks = DownloadTaskRecorder.getInstance().getDownloadTaskList();
                DownloadTask task = tasks.get(info.downloadUrl);
                if(task != null){
                    speed.setText(task.speed+"KB/S");
                }else{
                    speed.setText("0KB/S");
                }

            } else if (info.downloadStatus == DownloadTask.STATE_WAITING) {
                //等待中
                progressbar.setVisibility(View.VISIBLE);
                speed.setVisibility(View.VISIBLE);

                currentSize.setVisibility(View.VISIBLE);
                totalSize.setVisibility(View.VISIBLE);

                opeara.setText("等待中");
                opeara.setBackgroundResource(R.drawable.downloadmanager_waiting_btn_bg);
                opeara.setTextColor(0xff33b5e5);
                // Removing the listener keeps the waiting button from sending more commands.
                opeara.setOnClickListener(null);

                progressbar.setProgress(info.alreadyDownloadPercent);

                speed.setText("等待中");
                // Same byte arithmetic as the downloading branch, so the sizes don't jump between
                // states.
                long bytes = (long)(info.size*1024.0*info.alreadyDownloadPercent/100.0 + 0.5);
                String alreadyDownload = Formatter.formatShortFileSize(TAApplication.getApplication(), bytes);
                currentSize.setText(alreadyDownload+"/");
                totalSize.setText(Formatter.formatShortFileSize(TAApplication.getApplication(), (info.size*1024L)));
            } else if (info.downloadStatus == DownloadTask.STATE_PAUSED) {
                //继续
                progressbar.setVisibility(View.VISIBLE);
                speed.setVisibility(View.VISIBLE);

                currentSize.setVisibility(View.VISIBLE);
                totalSize.setVisibility(View.VISIBLE);

                opeara.setText("继续");
                opeara.setBackgroundResource(R.drawable.downloadmanager_continue_btn_bg);
                ColorStateList csl = TAApplication.getApplication().getResources()
                        .getColorStateList(R.color.downloadmanager_continue_selector);
                if (csl != null) {
                    opeara.setTextColor(csl);
                }
                opeara.setTag(info);
                opeara.setOnClickListener(mContinueClickListener);

                progressbar.setProgress(info.alreadyDownloadPercent);

                speed.setText("已暂停");
                // Shows the bytes reached before the pause, computed the same way as the other
                // active states.
                long bytes = (long)(info.size*1024.0*info.alreadyDownloadPercent/100.0 + 0.5);
                String alreadyDownload = Formatter.formatShortFileSize(TAApplication.getApplication(), bytes);
                currentSize.setText(alreadyDownload+"/");
                totalSize.setText(Formatter.formatShortFileSize(TAApplication.getApplication(), (info.size*1024L)));
            } else {
                //下载
                progressbar.setVisibility(View.GONE);
                speed.setVisibility(View.VISIBLE);

                currentSize.setVisibility(View.GONE);
                totalSize.setVisibility(View.GONE);

                // Reuses the update button's background and colors; only the label and the traffic
                // text differ.
                opeara.setText("下载");
                opeara.setBackgroundResource(R.drawable.downloadmanager_update_btn_bg);
                ColorStateList csl = TAApplication.getApplication().getResources()
                        .getColorStateList(R.color.downloadmanager_update_selector);
                if (csl != null) {
                    opeara.setTextColor(csl);
                }
                opeara.setTag(info);
                opeara.setOnClickListener(mDownloadClickListener);

                // Shows only the traffic cost, without a version, because nothing is installed
                // yet.
                speed.setText("需:" + info.apkSize + "流量");
            }
        }

    }

    /**
     * An empty or null URL yields false without building a path; otherwise the result is whether
     * the apk file derived from the URL exists.
     */
    private boolean checkFileExist(MyGameBean info) {
        boolean exist = false;
        if (TextUtils.isEmpty(info.downloadUrl)) {
            exist = false;
        } else {
            String path = DownloadUtil.getCApkFileFromUrl(info.downloadUrl);
            exist = FileUtil.isFileExist(path);
        }
        return exist;
    }

    /**
     * 设置更新的数据
     */
    public void update(List<MyGameBean> data) {

        mygameList.clear();

        if (data != null && data.size() > 0) {
            mygameList.addAll(data);
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        // Row count is the backing list's size; getView's last-row check depends on it.
        return mygameList.size();
    }

    /**
     * Returns null, so rows can only be reached through the list inside the adapter.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Caches the child views found once per inflated row, so rebinding doesn't repeat
     * findViewById.
     */
    static class ViewHolder {
        RelativeLayout contentRl;
        ImageView arrow;
        ImageView icon;
        TextView name;
        ProgressBar progressbar;
        TextView currentSize;
        TextView totalSize;
        Button opeara;
        TextView speed;
        View gap;
    }
}
