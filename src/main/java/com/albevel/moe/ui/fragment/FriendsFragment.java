package com.albevel.moe.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmevan.albevel.R;
import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.api.model.result.FriendsResult;
import com.albevel.moe.api.model.result.OperationResult;
import com.albevel.moe.db.dao.UserDao;
import com.albevel.moe.event.RefreshFriendEvent;
import com.albevel.moe.ui.ChatActivity;
import com.albevel.moe.ui.adapter.FriendAdapter;
import com.albevel.moe.ui.base.MoeBaseFragment;
import com.albevel.moe.utils.IMUtils;
import com.albevel.moe.utils.ToastUtils;
import com.albevel.moe.view.dialog.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendsFragment extends MoeBaseFragment {

    private LinearLayout mContent;
    private View mLoading;
    private View mNoContent;
    private View mFail;

    private ListView listview;
    private FriendAdapter friendAdapter;
    private List<UserInfo> userInfoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getFriendsFromServer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(RefreshFriendEvent event) {
        if (listview != null && friendAdapter != null) {
            getFriendsFromServer();
        }
    }

    private void initUI() {
        listview = (ListView) getView().findViewById(R.id.friends_listview);

        mNoContent = getView().findViewById(R.id.no_content);
        ImageView img = (ImageView) mNoContent.findViewById(R.id.image);
        img.setImageResource(R.drawable.ic_my_game_no);
        TextView text = (TextView) mNoContent.findViewById(R.id.text);
        text.setText("您还没有好友哦");

        mLoading = getView().findViewById(R.id.loading_frame);
        mContent = (LinearLayout) getView().findViewById(R.id.ll_content);
        mFail = getView().findViewById(R.id.fail);
        ImageView failImg = (ImageView) mFail.findViewById(R.id.image);
        failImg.setImageResource(R.drawable.ic_my_game_no);
        TextView failText = (TextView) mFail.findViewById(R.id.text);
        failText.setText("加载失败~,点击重试");

        userInfoList = new ArrayList<>();
        UserDao dao = new UserDao(getActivity());
        userInfoList.addAll(dao.getAllFriends());

        friendAdapter = new FriendAdapter(getActivity(), userInfoList);
        listview.setAdapter(friendAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UserInfo userInfo = userInfoList.get(i);
                if (userInfo.isFriend) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("userId", userInfo.userid);
                    startActivity(intent);
                }
            }
        });
        registerForContextMenu(listview);
        mFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
                getFriendsFromServer();
            }
        });
        if (userInfoList.size() == 0) {
            showLoading();
        }
        getFriendsFromServer();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.delete_contact, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.delete_contact) {
            handled = true;
            final UserInfo user = (UserInfo) friendAdapter.getItem(((AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo()).position);
            deleteFriend(user);
        }
        return handled ? true : super.onContextItemSelected(item);
    }


    private void showLoading() {
        mNoContent.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mFail.setVisibility(View.GONE);
    }

    private void showContent() {
        mNoContent.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mFail.setVisibility(View.GONE);
    }

    private void showNoContent() {
        mNoContent.setVisibility(View.VISIBLE);
        mContent.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mFail.setVisibility(View.GONE);
    }

    private void showFail() {
        mNoContent.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mFail.setVisibility(View.VISIBLE);
    }

    private void getFriendsFromServer() {
        ApiManager.getAlbeVelAPI().getFriends("friend", "_list", new Callback<FriendsResult>() {
            @Override
            public void success(FriendsResult friendsResult, Response response) {
                if (friendsResult != null) {
                    if (friendsResult.ret == 1) {
                        showContent();
                        userInfoList.clear();
                        UserDao dao = new UserDao(getActivity());
                        for (String invited : friendsResult.data.invited) {
                            UserInfo userInfo = friendsResult.data.userinfos.get(invited);
                            if (userInfo != null) {
                                userInfo.isFriend = false;
                                if (!TextUtils.isEmpty(userInfo.nickname)) {
                                    userInfo.head = "新的好友";
                                }
                                userInfoList.add(userInfo);
                            }
                        }
                        for (String fds : friendsResult.data.friends) {
                            UserInfo userInfo = friendsResult.data.userinfos.get(fds);
                            if (userInfo != null) {
                                userInfo.isFriend = true;
                                if (!TextUtils.isEmpty(userInfo.nickname)) {
                                    userInfo.head = IMUtils.getHead(userInfo.nickname);
                                }
                                userInfoList.add(userInfo);
                                dao.saveOrUpdate(userInfo);
                            }
                        }
                        friendAdapter.notifyDataSetChanged();
                        if (userInfoList.size() == 0) {
                            showNoContent();
                        }
                    } else {
                        showFail();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showFail();
            }
        });
    }

    private void deleteFriend(final UserInfo user) {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        ApiManager.getAlbeVelAPI().operationFriend("friend", "_delete", user.userid, new Callback<OperationResult>() {
            @Override
            public void success(OperationResult invateResult, Response response) {
                loadingDialog.dismiss();
                if (invateResult.ret == 1) {
                    userInfoList.remove(user);
                    UserDao dao = new UserDao(getActivity());
                    dao.deleteData(invateResult.data.fdid);
                    friendAdapter.notifyDataSetChanged();
                }
                ToastUtils.showShortToast(getActivity(), invateResult.msg);
            }

            @Override
            public void failure(RetrofitError error) {
                loadingDialog.dismiss();
                ToastUtils.showShortToast(getActivity(), "删除失败");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
