/*
 * Lists the games that are installed on the device and also appear in the server's game list,
 * together with update, download and chat-room details for each. A load fetches the server list,
 * then filterLocalGame keeps the installed entries, marks them for update and starts a second
 * request that fills in room data. updateDownloadState merges in download task state before the
 * list reaches the adapter. Broadcast receivers and EventBus keep the list current while the view
 * exists. They are registered in onViewCreated and released in onDestroyView. The loading,
 * content, no-content and fail views are toggled so that exactly one is visible at a time.
 */
package com.albevel.moe.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmevan.albevel.R;
import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.AllRoomInfo;
import com.albevel.moe.api.model.GameInfo;
import com.albevel.moe.api.model.result.GameInfoListResult;
import com.albevel.moe.api.model.result.RoomInfoListResult;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.data.AppInfo;
import com.albevel.moe.data.MyGameBean;
import com.albevel.moe.download.DownloadTask;
import com.albevel.moe.download.DownloadTaskRecorder;
import com.albevel.moe.event.RefreshMyGameEvent;
import com.albevel.moe.ui.adapter.MyGameAdapter;
import com.albevel.moe.ui.base.MoeBaseFragment;
import com.albevel.moe.utils.AppInfoProvider;
import com.albevel.moe.utils.AppUtils;
import com.albevel.moe.utils.ToastUtils;
import com.ta.TAApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyGameFragment extends MoeBaseFragment {
    private ListView listview;
    private MyGameAdapter adapter;
    /**
     * The current list, or null when no server data has been loaded. It outlives the view, so a
     * recreated view can show it again without a fetch.
     */
    private List<MyGameBean> mBeanList;

    private View mNoContent;
    private View mLoading;
    private LinearLayout mContent;
    private View mFail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_game, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
        initRegisterReceiver();
        EventBus.getDefault().register(this);
        // On the first view mBeanList is still null, so this starts a server load. On a recreated
        // view it redisplays the list already held.
        updateContent(mBeanList);
    }

    public void onEventMainThread(RefreshMyGameEvent event) {
        // Passing null throws away the held list and forces a full reload from the server.
        updateContent(null);
    }

    private void initUI() {
        listview = (ListView) getView().findViewById(R.id.my_game_listview);
        mNoContent = getView().findViewById(R.id.no_content);
        ImageView img = (ImageView) mNoContent.findViewById(R.id.image);
        img.setImageResource(R.drawable.ic_my_game_no);
        TextView text = (TextView) mNoContent.findViewById(R.id.text);
        text.setText("您还没有安装过游戏哦");

        mLoading = getView().findViewById(R.id.loading_frame);

        mContent = (LinearLayout) getView().findViewById(R.id.home_liear_connent);
        mFail = getView().findViewById(R.id.fail);
        ImageView failImg = (ImageView) mFail.findViewById(R.id.image);
        failImg.setImageResource(R.drawable.ic_my_game_no);
        TextView failText = (TextView) mFail.findViewById(R.id.text);
        failText.setText("加载失败~,点击重试");
        mNoContent.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        // The initial state is loading, because updateContent or a fetch decides the real state
        // straight after.
        mLoading.setVisibility(View.VISIBLE);
        mFail.setVisibility(View.GONE);
        mFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNoContent.setVisibility(View.GONE);
                mContent.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                mFail.setVisibility(View.GONE);
                getUpdateAppData();
            }
        });

        adapter = new MyGameAdapter(getActivity());
        listview.setAdapter(adapter);

    }

    private void initRegisterReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DOWNLOAD_BROADCAST_ACTION");
        // Both receivers are registered on the activity and must be unregistered in onDestroyView,
        // or the activity keeps them alive.
        getActivity().registerReceiver(mDownloadListener, intentFilter);
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter1.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter1.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter1.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter1.addDataScheme("package");
        getActivity().registerReceiver(mAppInstallListener, intentFilter1);
    }

    /**
     * A null list means that data must be fetched. A non-null list is shown as it is. An empty
     * list shows the no-content view. A non-empty list first gets its download state refreshed and
     * is then handed to the adapter.
     */
    private void updateContent(List<MyGameBean> beanList) {
        if (beanList == null) {
            mFail.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            mNoContent.setVisibility(View.GONE);
            mContent.setVisibility(View.GONE);
            getUpdateAppData();
        } else {
            this.mBeanList = beanList;
            if (this.mBeanList.size() > 0) {
                mFail.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                mNoContent.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);

                updateDownloadState(mBeanList);
                this.adapter.update(mBeanList);
            } else {
                mFail.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                mNoContent.setVisibility(View.VISIBLE);
                mContent.setVisibility(View.GONE);

            }
        }

    }
    /*************************************************检查本地安装游戏包名和服务器是否一致，并取得房间信息begin**************************************************/
    /**
     * 获取服务器游戏信息
     */
    private void getUpdateAppData() {
        ApiManager.getAlbeVelAPI().getAllServerGame("native", "packlist", new Callback<GameInfoListResult>() {
            @Override
            public void success(GameInfoListResult gameInfoList, Response response) {
                // A ret other than 1 is treated as a server-side failure: the fail view shows,
                // with the server's msg as a toast.
                if (gameInfoList.ret == 1) {
                    mFail.setVisibility(View.GONE);
                    mLoading.setVisibility(View.GONE);
                    mNoContent.setVisibility(View.GONE);
                    mContent.setVisibility(View.VISIBLE);
                    List<MyGameBean> myGameList = new ArrayList<MyGameBean>();
                    for (GameInfo info : gameInfoList.data.packlist) {
                        MyGameBean gameBean = new MyGameBean();

                        gameBean.iconUrl = info.icon;
                        // Long.valueOf throws NumberFormatException if cntid is not numeric, and
                        // that would abort this callback.
                        gameBean.id = Long.valueOf(info.cntid);
                        gameBean.name = info.title;
                        gameBean.packageName = info.packid;
                        gameBean.version = info.version;
                        gameBean.areatype = info.areacode;
                        gameBean.apkSize = info.gamesize;
                        gameBean.downcount = info.downcount;

                        myGameList.add(gameBean);
                    }
                    MyGameFragment.this.mBeanList = myGameList;
                    // filterLocalGame replaces mBeanList with only the installed entries and
                    // starts the room request. The size check below therefore sees the filtered
                    // list, not the full server list.
                    filterLocalGame();
                    updateDownloadState(mBeanList);
                    if (MyGameFragment.this.mBeanList.size() > 0) {
                        mFail.setVisibility(View.GONE);
                        mLoading.setVisibility(View.GONE);
                        mNoContent.setVisibility(View.GONE);
                        mContent.setVisibility(View.VISIBLE);

                        adapter.update(mBeanList);
                    } else {
                        mFail.setVisibility(View.GONE);
                        mLoading.setVisibility(View.GONE);
                        mNoContent.setVisibility(View.VISIBLE);
                        mContent.setVisibility(View.GONE);
                    }

                } else {
                    mFail.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.GONE);
                    mNoContent.setVisibility(View.GONE);
                    mContent.setVisibility(View.GONE);
                    ToastUtils.showShortToast(MoeApplication.getApplication(), gameInfoList.msg);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                mFail.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mNoContent.setVisibility(View.GONE);
                mContent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 检查本地安装游戏包名和服务器是否一致
     */
    private void filterLocalGame() {
        AppInfoProvider infoProvider = new AppInfoProvider(TAApplication.getApplication());
        List<AppInfo> appList = infoProvider.getAllApps();
        List<MyGameBean> myGameList = new ArrayList<MyGameBean>();
        String moePackageName = TAApplication.getApplication().getPackageName();
        // The nested loop compares every installed app with every server entry, ignoring case, and
        // never matches this app's own package. A server entry is added once for each installed
        // app that matches it.
        for (AppInfo app : appList) {
            for (MyGameBean gameBean : mBeanList) {// 服务器数据
                if (app.getPackname().equalsIgnoreCase(gameBean.packageName) && !app.getPackname().equalsIgnoreCase(moePackageName)) {
                    // 游戏版本比服务器上游戏版本小则设置可更新
                    int diff = AppUtils.compareVersionWithString(gameBean.version, app.getVersion());
                    // A positive comparison result, with the server version given first, marks the
                    // entry as updatable. Any other result clears the flag, so an earlier true
                    // does not linger after the game has been updated.
                    if (diff > 0) {
                        gameBean.needUpdate = true;
                    } else {
                        gameBean.needUpdate = false;
                    }
                    myGameList.add(gameBean);
                }
            }
        }
        mBeanList = myGameList;

        // Every filter pass, including those triggered by package broadcasts, issues a new room
        // request.
        getAllRoomInfo();
    }


    /**
     * 检查本地安装游戏房间信息
     */
    private void getAllRoomInfo() {
        ApiManager.getAlbeVelAPI().getAllRoom("moechat", "getRoomAll", new Callback<RoomInfoListResult>() {
            @Override
            public void success(RoomInfoListResult roomInfoListResult, Response response) {
                if (roomInfoListResult.ret == 1) {
                    // A game keeps the data of the last room whose owner matches its package name,
                    // ignoring case. Each match is also written to the local database through
                    // addRoomId. A ret other than 1, or a failed request, leaves the list showing
                    // without room data.
                    for (MyGameBean myGameBean : mBeanList) {
                        for (AllRoomInfo allRoomInfo : roomInfoListResult.data) {
                            // 本地包名和服务端房间包名一致时保存房间信息到本地数据库
                            if (myGameBean.packageName.equalsIgnoreCase(allRoomInfo.owner)) {
                                myGameBean.affiliations_count = allRoomInfo.affiliations_count;
                                myGameBean.roomid = allRoomInfo.id;
                                MoeApplication.dao.addRoomId(myGameBean.packageName, allRoomInfo.id);
                            }
                        }

                    }
                    // 刷新数据
                    adapter.update(mBeanList);
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

	/*************************************************检查本地安装游戏包名和服务器是否一致，并取得房间信息end**************************************************/

    private void onAppAction(String packName) {
        // Filters the current list, not a fresh server list, so uninstalled games drop out. A
        // newly installed game is picked up by the reload that ACTION_PACKAGE_ADDED posts. A null
        // list means no server data yet, so the event is ignored.
        if (mBeanList != null) {
            filterLocalGame();
            updateContent(mBeanList);
        }
    }

    private final BroadcastReceiver mAppInstallListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // For package broadcasts the intent data is a package URI, and its scheme-specific
            // part is the package name.
            String packName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // My games and the game chat rooms both reload from the server.
                EventBus.getDefault().post(new RefreshMyGameEvent());
            } else {
                // Removal, replacement and change events filter the held list again instead of
                // reloading it.
                onAppAction(packName);
            }
        }
    };

    /**
     * 更新下载数据
     */
    public void notifyDownloadState(DownloadTask downloadTask) {
        // Matching uses exact, case-sensitive package names. If a task's package appears twice in
        // the list, both entries are updated. The adapter is refreshed only when at least one
        // entry matched, so progress for games outside the list costs nothing.
        boolean needToUpdate = false;
        if (mBeanList != null && mBeanList.size() > 0) {
            for (MyGameBean bean : mBeanList) {
                if (bean.packageName.equals(downloadTask.packName)) {
                    needToUpdate = true;
                    bean.size = downloadTask.size;
                    bean.downloadStatus = downloadTask.state;
                    bean.alreadyDownloadPercent = downloadTask.alreadyDownloadPercent;
                }
            }
        }
        if (needToUpdate) {
            adapter.update(mBeanList);
        }
    }

    /**
     * 更新游戏列表中下载状态
     */
    private void updateDownloadState(List<MyGameBean> list) {
        if (list != null && list.size() > 0) {
            for (MyGameBean bean : list) {// 当前信息
                // Tasks are looked up by package and version. A task for another version of the
                // same game therefore does not show here, and the entry falls back to STATE_NONE
                // with 0 percent. When no task is found, downloadUrl and size keep their earlier
                // values.
                DownloadTask task = DownloadTaskRecorder.getInstance().hasGameTask(bean.packageName, bean.version);
                if (task != null) {
                    bean.downloadStatus = task.state;
                    bean.alreadyDownloadPercent = task.alreadyDownloadPercent;
                    bean.downloadUrl = task.url;
                    bean.size = task.size;
                } else {
                    bean.downloadStatus = DownloadTask.STATE_NONE;
                    bean.alreadyDownloadPercent = 0;
                }
            }

        }
    }

    private final BroadcastReceiver mDownloadListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The download broadcast carries the task as a parcelable extra named "task". Intents
            // without it are ignored.
            DownloadTask task = intent.getParcelableExtra("task");
            if (task != null) {
                notifyDownloadState(task);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the list rows are rebound from the adapter's current
        // data.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registrations in onViewCreated, which runs again for a new view.
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(mDownloadListener);
        getActivity().unregisterReceiver(mAppInstallListener);
        super.onDestroyView();
    }
}
