package com.albevel.moe.ui.fragment;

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
import com.albevel.moe.api.model.ConfigInfo;
import com.albevel.moe.api.model.GameInfo;
import com.albevel.moe.api.model.result.GameInfoListResult;
import com.albevel.moe.api.model.result.RoomInfoListResult;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.data.AppInfo;
import com.albevel.moe.data.MyGameBean;
import com.albevel.moe.event.RefreshMyGameEvent;
import com.albevel.moe.ui.adapter.GameChatAdapter;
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

/**
 * 游戏聊天室
 */
public class GameChatFragment extends MoeBaseFragment {

    private LinearLayout mContent;
    private View mLoading;
    private View mNoContent;
    private View mFail;

    private ListView listview;
    private GameChatAdapter adapter;
    private List<MyGameBean> mBeanList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_game, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
        EventBus.getDefault().register(this);
        updateContent(mBeanList);
    }

    public void onEventMainThread(RefreshMyGameEvent event) {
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
        mLoading.setVisibility(View.VISIBLE);
        mFail.setVisibility(View.GONE);

        mFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoContent.setVisibility(View.GONE);
                mContent.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                mFail.setVisibility(View.GONE);
                getUpdateAppData();
            }
        });

        adapter = new GameChatAdapter(getActivity());
        listview.setAdapter(adapter);
    }

    private void updateContent(List<MyGameBean> beanList) {
        if (beanList == null) {
            mFail.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            mNoContent.setVisibility(View.GONE);
            mContent.setVisibility(View.GONE);
            getUpdateAppData();
        } else {
            mBeanList = beanList;
            if (mBeanList.size() > 0) {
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
        }
    }

    private void getUpdateAppData() {
        ApiManager.getAlbeVelAPI().getAllServerGame("native", "packlist", new Callback<GameInfoListResult>() {
            @Override
            public void success(GameInfoListResult gameInfoList, Response response) {
                if (gameInfoList.ret == 1) {
                    mFail.setVisibility(View.GONE);
                    mLoading.setVisibility(View.GONE);
                    mNoContent.setVisibility(View.GONE);
                    mContent.setVisibility(View.VISIBLE);
                    List<MyGameBean> myGameList = new ArrayList<>();
                    for (GameInfo gameInfo : gameInfoList.data.packlist) {
                        MyGameBean myGameBean = new MyGameBean();
                        myGameBean.iconUrl = gameInfo.icon;
                        myGameBean.id = Long.valueOf(gameInfo.cntid);
                        myGameBean.name = gameInfo.title;
                        myGameBean.packageName = gameInfo.packid;
                        myGameBean.version = gameInfo.version;
                        myGameBean.areatype = gameInfo.areacode;
                        myGameBean.apkSize = gameInfo.gamesize;
                        myGameList.add(myGameBean);
                    }
                    mBeanList = myGameList;
                    filterLocalGame();

                    if (mBeanList.size() > 0) {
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

    private void filterLocalGame() {
        ConfigInfo configInfo = CacheManager.getInstance().getConfigInfo();
        List<MyGameBean> openList = new ArrayList<>();
        if (configInfo != null && configInfo.gamechat == 1) {
            AppInfoProvider appInfoProvider = new AppInfoProvider(TAApplication.getApplication());
            List<AppInfo> appList = appInfoProvider.getAllApps();
            for (AppInfo appInfo : appList) {
                for (MyGameBean bean : mBeanList) {
                    if (appInfo.getPackname().equalsIgnoreCase(bean.packageName)) {
                        int diff = AppUtils.compareVersion(bean.version, appInfo.getVersion());
                        if (diff > 0) {
                            bean.needUpdate = true;
                        }
                        openList.add(bean);
                    }
                }
            }
        }

        // 第一个是固定的大厅入口
        MyGameBean moe = new MyGameBean();
        moe.iconUrl = "";
        moe.packageName = "com.albevel.chatroom";
        moe.name = "萌玩大厅";
        openList.add(0, moe);
        mBeanList = openList;
        getAllRoomInfo();
    }

    private void getAllRoomInfo() {
        ApiManager.getAlbeVelAPI().getAllRoom("moechat", "getRoomAll", new Callback<RoomInfoListResult>() {

            @Override
            public void failure(RetrofitError error) {

            }

            @Override
            public void success(RoomInfoListResult roomInfoListResult, Response response) {
                if (roomInfoListResult.ret == 1) {
                    for (MyGameBean myGameBean : mBeanList) {
                        for (AllRoomInfo roomInfo : roomInfoListResult.data) {
                            if (myGameBean.packageName.equalsIgnoreCase(roomInfo.owner)) {
                                myGameBean.affiliations_count = roomInfo.affiliations_count;
                                myGameBean.roomid = roomInfo.id;
                                MoeApplication.dao.addRoomId(myGameBean.packageName, roomInfo.id);
                            }
                        }
                    }
                    adapter.update(mBeanList);
                }
            }
        });
    }

    private void onAppAction(String packName) {
        if (mBeanList != null) {
            filterLocalGame();
            updateContent(mBeanList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
