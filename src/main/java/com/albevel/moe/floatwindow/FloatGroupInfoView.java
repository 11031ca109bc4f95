/*
 * Shows one group's members in a floating panel and offers per-member actions plus leaving or
 * disbanding the group. The constructor inflates the layout and binds the ListView to a
 * FloatMemberAdapter that shares the userInfoList instance, then calls initData. initData looks up
 * the cached EMGroup by groupId, wires the back and exit buttons, and starts member loading both
 * from the cached group and from a server refresh. getUserInfos joins the member ids for
 * getUserInfoFromServer, whose callback merges local friend flags, refills the shared list and
 * notifies the adapter. Every navigation out of the panel goes back through the owning
 * FloatWindowBigView.
 */
package com.albevel.moe.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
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
import com.albevel.moe.view.dialog.SystemAlterDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FloatGroupInfoView extends LinearLayout {
    private FloatWindowBigView bigView;

    public FloatGroupInfoView(Context context, FloatWindowBigView bigV, String groupId) {
        super(context);
        bigView = bigV;
        this.groupId = groupId;
        LayoutInflater.from(context).inflate(R.layout.float_group_info_view, this);
        backIv = (ImageView) findViewById(R.id.iv_back);
        titleTv = (TextView) findViewById(R.id.tv_title);
        exitTv = (TextView) findViewById(R.id.btn_exit_group);
        listView = (ListView) findViewById(R.id.list);
        // The adapter keeps this same list instance, so getUserInfoFromServer must update rows by
        // clearing and refilling userInfoList; assigning a new list to the field would leave the
        // adapter showing the old one.
        adapter = new FloatMemberAdapter(getContext(), userInfoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the shared list, which holds exactly the rows the adapter
                // draws.
                final UserInfo user = userInfoList.get(position);
                // Tapping your own row opens no menu.
                if (LoginManager.getInstance().getUserInfo().userid.equals(user.userid)) {
                    return;
                }
                // The menu gets the tapped user and the group field loaded by initData; each
                // action below dismisses it right after starting its work, without waiting for
                // results.
                final ChatMenuDialog chatMenuDialog = new ChatMenuDialog(FloatGroupInfoView.this.getContext(), user, group, FloatChatView.CHAT_GROUP);
                chatMenuDialog.setChatOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {

                            case R.id.add_friend:
                                //添加好友
                                invateFriend(user);
                                chatMenuDialog.dismiss();
                                break;
                            case R.id.send_message:
                                //发消息,单聊
                                bigView.toSinaleChat(user);
                                chatMenuDialog.dismiss();
                                break;
                            case R.id.invate_group:
                                // The GroupManager lookup and invite message run on a worker
                                // thread, and the toast is posted back through handler so it is
                                // shown on the thread that built this view.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The invite goes to the group tied to the current
                                        // foreground package, which need not be the group shown
                                        // here; a null id skips sending and selects the second
                                        // toast text.
                                        final String groupId = GroupManager.getInstance().getGroupId(MoeApplication.curPackageName);
                                        if (groupId != null) {
                                            GroupManager.getInstance().sendGroupInvateMessage(MoeApplication.curPackageName, groupId, user.userid);
                                        }
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showShortToast(FloatGroupInfoView.this.getContext(), groupId != null ? "发送邀请成功" : "创建队伍失败");
                                            }
                                        });
                                    }
                                }).start();
                                chatMenuDialog.dismiss();
                                break;
                            case R.id.block_message:
                                //拉黑
                                CacheManager.getInstance().addBlockUser(MoeApplication.curPackageName, user.userid);
                                chatMenuDialog.dismiss();
                                break;
                            case R.id.remove_user:
                                // Removal is a blocking group-manager call, so it runs off the UI
                                // thread; an exception is only printed and the member list is not
                                // reloaded here.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            EMGroupManager.getInstance().removeUserFromGroup(group.getGroupId(), user.userid);
                                        } catch (EaseMobException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).start();
                                chatMenuDialog.dismiss();
                                break;
                        }
                    }
                });
                chatMenuDialog.show();
            }
        });
        initData();
    }

    /**
     * Calls the friend invite API and, without waiting for its callback, also sends the friend
     * request chat message; the API result is not inspected.
     */
    private void invateFriend(final UserInfo user) {
        ApiManager.getAlbeVelAPI().operationFriend("friend", "_invite", user.userid, new Callback<OperationResult>() {
            @Override
            public void success(OperationResult invateResult, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        //发送好友申请
        FriendManager.getInstance().sendFriendInvateMessage(user.userid);
    }

    private FloatMemberAdapter adapter;
    private EMGroup group;
    private String groupId;
    private ListView listView;
    /**
     * Created in the instance initializer, which runs before the constructor body, so handler
     * exists and is bound to the constructing thread before any click can post to it.
     */
    private Handler handler;

    {
        handler = new Handler();
    }

    private ImageView backIv;
    private TextView titleTv, exitTv;
    /**
     * Starts empty and is filled only by getUserInfoFromServer.
     */
    private List<UserInfo> userInfoList = new ArrayList<UserInfo>();

    private void initData() {
        // Reads only the locally cached group; if it is not cached, nothing below runs, so the
        // back and exit buttons stay unwired and the member list stays empty.
        group = EMGroupManager.getInstance().getGroup(groupId);
        if (group != null) {
            backIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //返回聊天界面
                    bigView.toGroupChat(group);
                }
            });
            // The owner compares against the logged-in user's id to choose the exit label; the
            // same check is repeated at click time and on the worker thread, each time against the
            // current group field.
            if (!group.getOwner().equals(LoginManager.getInstance().getUserInfo().userid)) {
                //非创建者
                exitTv.setText("退出");
            } else {
                //创建者
                exitTv.setText("解散");
            }
            exitTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The message text follows the same owner check as the button label.
                    final SystemAlterDialog dialog = new SystemAlterDialog(MoeApplication.getApplication());
                    if (!group.getOwner().equals(LoginManager.getInstance().getUserInfo().userid)) {
                        //非群主
                        dialog.setContent("确定要退出队伍吗");
                    } else {
                        //群主
                        dialog.setContent("确定要解散队伍吗");
                    }

                    dialog.setNegavieListener("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPostiveListener("同意", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The exit or delete call runs on a worker thread while the dialog
                            // closes and exitGroup switches the window back immediately, so the
                            // panel leaves even if the server call throws.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!group.getOwner().equals(LoginManager.getInstance().getUserInfo().userid)) {
                                            //非群主
                                            EMGroupManager.getInstance().exitFromGroup(groupId);
                                        } else {
                                            //群主
                                            EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
                                        }

                                    } catch (EaseMobException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            dialog.dismiss();
                            //返回聊天界面
                            bigView.exitGroup();
                        }
                    });
                    dialog.show();
                }
            });
            // Fetches the group from the server, stores it locally and reloads members from it.
            // The getUserInfos call after the thread fills the list right away from the cached
            // copy, so members may load twice.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reassigns the shared group field from this worker thread; later clicks
                        // on the UI thread read whichever group object is stored last.
                        group = EMGroupManager.getInstance().getGroupFromServer(groupId);
                        EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
                        // Loads members again from the refreshed group, replacing whatever the
                        // cached load produced if both succeed.
                        getUserInfos();
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            getUserInfos();
        }

    }

    private void getUserInfos() {
        // Null or empty member lists skip the request, leaving the current rows unchanged.
        List<String> groupMemberIds = group.getMembers();
        if (groupMemberIds != null && groupMemberIds.size() > 0) {
            StringBuffer sb = new StringBuffer();
            int i = 0;
            for (String uid : groupMemberIds) {
                // A comma follows every id except the last: members [a, b, c] give "a,b,c", and a
                // single member gives just "a".
                if (i == groupMemberIds.size() - 1) {
                    sb.append(uid);
                } else {
                    sb.append(uid + ",");
                }
                i++;
            }
            getUserInfoFromServer(sb.toString());
        }
    }

    private void getUserInfoFromServer(String uids) {
        ApiManager.getAlbeVelAPI().getUserInfoList("native_user", "uinfos", uids, new Callback<UserInfoListResult>() {
            @Override
            public void success(UserInfoListResult userInfoListResult, Response response) {
                // Only ret == 1 is treated as success; any other ret leaves the list as it was.
                if (userInfoListResult.ret == 1) {
                    UserDao userDao = new UserDao(getContext());
                    for (UserInfo userInfo : userInfoListResult.data.userdatas) {
                        // The server copy is what gets saved, but isFriend is taken from the
                        // existing local row so the stored friend state survives; a user not yet
                        // in the database keeps the server value.
                        UserInfo dbUserInfo = userDao.queryUserInfo(userInfo.userid);
                        if (dbUserInfo != null) {
                            userInfo.isFriend = dbUserInfo.isFriend;
                        }
                        userDao.saveOrUpdate(userInfo);
                    }
                    // Clear and addAll keep the adapter's list instance while replacing its
                    // contents, so the notify call redraws from the new data.
                    userInfoList.clear();
                    userInfoList.addAll(userInfoListResult.data.userdatas);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
