/*
 * Floating-window list of the current user's friends who are members of chat room roomId. The
 * constructor sets up the list and its click menu, then initData shows members from the locally
 * cached room. It also starts a background fetch from the server and, if that succeeds, rebuilds
 * the list again on the handler's thread. Tapping anyone other than the logged-in user opens a
 * ChatMenuDialog. Its buttons open a single chat through bigView, block the user for the current
 * game package, send a group invite from a background thread, or send a friend invite.
 * userInfoList is shared with the adapter and rebuilt in place.
 */
package com.albevel.moe.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.exceptions.EaseMobException;
import com.ralmevan.albevel.R;
import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.api.model.result.OperationResult;
import com.albevel.moe.api.model.result.UserInfoListResult;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.FriendManager;
import com.albevel.moe.config.GroupManager;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.db.dao.UserDao;
import com.albevel.moe.utils.ToastUtils;
import com.albevel.moe.view.dialog.ChatMenuDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FloatGameFriendView extends LinearLayout {

    private FloatWindowBigView bigView;

    private String roomId;
    private EMChatRoom room;

    private TextView titleTv;
    private ListView listView;
    private FloatMemberAdapter adapter;

    /**
     * Bound to the Looper of the thread that constructs the view; background work posts here to
     * touch the list and the adapter.
     */
    private Handler handler = new Handler();
    /**
     * The adapter holds this same list object, so it is cleared and refilled, never replaced.
     */
    private List<UserInfo> userInfoList = new ArrayList<>();

    public FloatGameFriendView(Context context, FloatWindowBigView bigView, String roomId) {
        super(context);
        this.bigView = bigView;
        this.roomId = roomId;

        LayoutInflater.from(context).inflate(R.layout.float_game_friend_view, this);

        titleTv = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.list);

        adapter = new FloatMemberAdapter(getContext(), userInfoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes userInfoList directly, which is valid because the adapter shows
                // this same list.
                final UserInfo user = userInfoList.get(position);

                // Clicks on the logged-in user's own row do nothing.
                if (!LoginManager.getInstance().getUserInfo().userid
                        .equals(user.userid)) {

                    final ChatMenuDialog chatMenuDialog = new ChatMenuDialog(getContext(), user, null, FloatChatView.CHAT_SINGLE);

                    chatMenuDialog.setChatOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.send_message:
                                    bigView.toSinaleChat(user);
                                    chatMenuDialog.dismiss();
                                    break;
                                case R.id.block_message:
                                    // The block is stored under the current game package, so it
                                    // applies per game.
                                    CacheManager.getInstance().addBlockUser(MoeApplication.curPackageName, user.userid);
                                    chatMenuDialog.dismiss();
                                    break;
                                case R.id.invate_group:
                                    // The group lookup and invite run off the UI thread; the
                                    // result toast is posted back through handler.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final String GameGroupId = GroupManager.getInstance()
                                                    .getGroupId(MoeApplication.curPackageName);
                                            // A null group id skips the invite, and the toast then
                                            // reports that the team could not be created.
                                            if (GameGroupId != null) {
                                                GroupManager.getInstance()
                                                        .sendGroupInvateMessage(MoeApplication.curPackageName,
                                                                GameGroupId, user.userid);
                                            }
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showShortToast(getContext(), GameGroupId != null ? "发送邀请成功" : "创建队伍失败");
                                                }
                                            });
                                        }
                                    }).start();
                                    // The dialog closes at once, before the background invite
                                    // finishes.
                                    chatMenuDialog.dismiss();
                                    break;
                                case R.id.add_friend:
                                    invateFriend(user);
                                    chatMenuDialog.dismiss();
                                    break;
                            }
                        }
                    });
                    chatMenuDialog.show();
                }
            }
        });
        initData();
    }

    /**
     * Both API callbacks ignore the result. The chat-level friend invite is sent right after the
     * request is queued, whatever its outcome.
     */
    private void invateFriend(UserInfo user) {
        ApiManager.getAlbeVelAPI().operationFriend("friend", "_invite", user.userid, new Callback<OperationResult>() {
            @Override
            public void success(OperationResult invateResult, Response response) {

            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
        FriendManager.getInstance().sendFriendInvateMessage(user.userid);
    }

    private void initData() {
        // The cached room is read first so that the getUserInfos() call at the end can show
        // members before the server fetch returns.
        room = EMChatManager.getInstance().getChatRoom(roomId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Replaces room with the server copy; on EaseMobException the cached room
                    // stays and the list is not rebuilt.
                    room = EMChatManager.getInstance().fetchChatRoomFromServer(roomId);
                    // The list behind the adapter is rebuilt on the UI thread only.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getUserInfos();
                        }
                    });
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Runs at once with the cached room, while the server fetch is still pending.
        getUserInfos();
    }

    /**
     * Order follows the friends list from the database, not the room's member order. Runs on the
     * UI thread.
     */
    private void getUserInfos() {
        List<String> groupMemberIds = room.getMembers();
        UserDao userDao = new UserDao(getContext());
        List<UserInfo> myFriends = userDao.getAllFriends();
        // Clearing first makes each rebuild replace the list instead of appending duplicates.
        userInfoList.clear();
        for(UserInfo userInfo : myFriends){
            // Example: with friends [a, b, c] and room members [c, x, a], the list becomes [a, c];
            // x is a member but not a friend, so it is left out.
            if(groupMemberIds.contains(userInfo.userid)){
                userInfoList.add(userInfo);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches profiles for the given uids, saves each to the database, then replaces the shared
     * list's contents with the fetched users.
     */
    private void getUserInfoFromServer(String uids) {
        ApiManager.getAlbeVelAPI().getUserInfoList("native_user", "uinfos", uids, new Callback<UserInfoListResult>() {
            @Override
            public void success(UserInfoListResult userInfoListResult, Response response) {
                // Only ret == 1 counts as success; any other value leaves the database and the
                // list untouched.
                if (userInfoListResult.ret == 1) {
                    UserDao userDao = new UserDao(getContext());
                    for (UserInfo userInfo : userInfoListResult.data.userdatas) {
                        UserInfo dbUserInfo = userDao.queryUserInfo(userInfo.userid);
                        if (dbUserInfo != null) {
                            // Copies the stored isFriend flag onto the server copy, so saving it
                            // does not overwrite the local friendship state.
                            userInfo.isFriend = dbUserInfo.isFriend;
                        }
                        userDao.saveOrUpdate(userInfo);
                    }
                    userInfoList.clear();
                    userInfoList.addAll(userInfoListResult.data.userdatas);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }
}
