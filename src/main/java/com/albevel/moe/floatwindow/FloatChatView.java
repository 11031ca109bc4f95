/*
 * Shows one chat conversation and lets the user send text into it. The chat manager's stored
 * conversation is always the source: refreshUI rebuilds the shared message list from it, marks it
 * read and redraws. Sending, joining a room and a new-message event all end in that reload. In
 * rooms, tapping another user's message opens a menu to befriend, message, invite to a team or
 * block them. Blocking is keyed by the room's game package, which roomPackage works out. With no
 * big window, the view registers for new-message events while it is attached.
 */
package com.albevel.moe.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.api.model.result.OperationResult;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.FriendManager;
import com.albevel.moe.config.GroupManager;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.data.AppDownloadBean;
import com.albevel.moe.data.MessageExt;
import com.albevel.moe.ui.ChatActivity;
import com.albevel.moe.utils.CommonUtils;
import com.albevel.moe.utils.IMUtils;
import com.albevel.moe.utils.ToastUtils;
import com.albevel.moe.view.dialog.ChatMenuDialog;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ralmevan.albevel.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import cn.hadcn.keyboard.view.HadEditText;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One conversation: a single chat (chatType 1), a team (2) or a chat room (3). Shows its messages
 * with each sender's name and head, sends text with the sender's profile, and in rooms opens a
 * menu on another sender. Inside the big float window, that window passes new messages on; with
 * no big window (ChatActivity) the view listens for them itself while attached.
 */
public class FloatChatView extends LinearLayout implements EMEventListener {

    /**
     * These values are the chatType numbers that callers pass to the constructor.
     */
    public static final int CHAT_SINGLE = 1;
    public static final int CHAT_GROUP = 2;
    public static final int CHAT_ROOM = 3;

    /**
     * Null when the view sits in ChatActivity. That hides the title bar, turns on event listening
     * and sends "send message" to an activity instead.
     */
    private FloatWindowBigView bigView;
    private int chatType;
    private String toChatUsername;

    private ListView listView;
    private HadEditText inputEt;
    private MessageAdapter adapter;
    /**
     * Shared with the adapter, so it is only refilled in place.
     */
    private List<EMMessage> messageList = new ArrayList<>();
    /**
     * Created on the thread that builds the view. Callbacks from other threads post here before
     * touching views or showing toasts.
     */
    private Handler handler = new Handler();

    public FloatChatView(Context context, int chatType, String id, FloatWindowBigView bigView) {
        super(context);
        this.chatType = chatType;
        this.toChatUsername = id;
        this.bigView = bigView;
        init();
    }

    public FloatChatView(Context context, UserInfo user, FloatWindowBigView bigView) {
        // The title is set after init, because initTitle writes no title for a single chat.
        this(context, CHAT_SINGLE, user.userid, bigView);
        ((TextView) findViewById(R.id.tv_title)).setText(user.nickname);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.float_chat_view, this);
        listView = (ListView) findViewById(R.id.list);
        inputEt = (HadEditText) findViewById(R.id.et_content);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text that is empty sends nothing and leaves the field as it is.
                String text = inputEt.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    sendText(text);
                    inputEt.setText("");
                }
            }
        });
        initTitle();
        if (chatType == CHAT_ROOM) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes messageList directly, which works only because the
                    // adapter shows this same list.
                    UserInfo user = IMUtils.getMessageUserInfo(messageList.get(position));
                    // Tapping one's own message opens no menu.
                    if (user != null && !user.userid.equals(LoginManager.getInstance().getUserInfo().userid)) {
                        showMenu(user);
                    }
                }
            });
            joinRoom();
        }
        // Shows the stored conversation at once. A room is reloaded again once the join succeeds.
        refreshUIWithNewMessage();
    }

    /**
     * The title bar belongs to the big float window; ChatActivity has its own header. A team chat
     * leads from it to the team's info; a single chat's title is the user's name.
     */
    private void initTitle() {
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        if (bigView == null) {
            findViewById(R.id.ll_title).setVisibility(View.GONE);
        } else if (chatType == CHAT_GROUP) {
            final EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
            if (group != null) {
                // Only the part of the group name before the first "@" is shown. For example,
                // "Dragons@x" becomes "Dragons".
                titleTv.setText(group.getGroupName().split("@")[0]);
                View groupInfoTv = findViewById(R.id.tv_group_info);
                groupInfoTv.setVisibility(View.VISIBLE);
                groupInfoTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bigView.toGroupInfo(group);
                    }
                });
            }
        } else if (chatType == CHAT_ROOM) {
            titleTv.setText(R.string.chat_room);
        }
    }

    private void joinRoom() {
        EMChatManager.getInstance().joinChatRoom(toChatUsername, refreshOrToast("加入聊天室失败"));
    }

    /**
     * A chat call's callback: the list is reloaded when it succeeds, the error shown when not,
     * both on the UI thread.
     */
    private EMCallBack refreshOrToast(final String error) {
        return new EMCallBack() {
            @Override
            public void onSuccess() {
                // The reload and the toast are posted to the view's handler, so the list and
                // toasts are only touched on that thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUIWithNewMessage();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(getContext(), error);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        };
    }

    private void sendText(String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // A single chat keeps the message's default chat type, and only teams and rooms set one.
        if (chatType == CHAT_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == CHAT_ROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        message.setReceipt(toChatUsername);
        message.addBody(new TextMessageBody(text));
        // Attaches the sender's profile extension, which the adapter reads back through
        // getMessageExt for the name and head.
        IMUtils.addMessageExt(message);
        EMChatManager.getInstance().sendMessage(message, refreshOrToast("发送失败"));
    }

    /**
     * The user id of a single chat, else the team's or room's id.
     */
    public String getToChatUsername() {
        return toChatUsername;
    }

    /**
     * Reloads the conversation; in rooms, messages of users blocked there are left out.
     */
    public void refreshUI() {
        // The list is cleared and refilled in place because the adapter holds this same list
        // object.
        messageList.clear();
        // Blocking applies only in rooms. A null key lets every message through.
        String blockKey = chatType == CHAT_ROOM ? roomPackage() : null;
        EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        for (EMMessage message : conversation.getAllMessages()) {
            if (blockKey == null || !CacheManager.getInstance().isBlockUser(blockKey, message.getFrom())) {
                messageList.add(message);
            }
        }
        // Everything loaded counts as read, including messages hidden as blocked.
        conversation.markAllMessagesAsRead();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads and scrolls to the newest message.
     */
    public void refreshUIWithNewMessage() {
        refreshUI();
        if (messageList.size() > 0) {
            // Jumps to the newest message. An empty list is skipped, since position -1 is not
            // valid.
            listView.setSelection(messageList.size() - 1);
        }
    }

    /**
     * The game a room belongs to: the running game in the float window, else the game whose
     * stored room it is, else (the hall) the room itself.
     */
    private String roomPackage() {
        // In the float window the room is the one for the running game, so its package is the key.
        if (bigView != null) {
            return MoeApplication.curPackageName;
        }
        // Scans the stored games for one whose roomId is this room.
        for (String packageName : MoeApplication.dao.queryPagName()) {
            AppDownloadBean bean = MoeApplication.dao.queryPackage2(packageName);
            if (toChatUsername.equals(bean.roomId)) {
                return packageName;
            }
        }
        // No game owns the room, so the room id itself becomes the block key and the team package.
        return toChatUsername;
    }

    private void showMenu(final UserInfo user) {
        final ChatMenuDialog chatMenuDialog = new ChatMenuDialog(getContext(), user, null, CHAT_ROOM);
        chatMenuDialog.setChatOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.add_friend:
                        invateFriend(user);
                        break;
                    case R.id.send_message:
                        if (bigView != null) {
                            bigView.toSinaleChat(user);
                        } else {
                            Intent intent = new Intent(getContext(), ChatActivity.class);
                            intent.putExtra("userId", user.userid);
                            getContext().startActivity(intent);
                        }
                        break;
                    case R.id.invate_group:
                        // The team is looked up for the same package key that blocking uses.
                        invateGroup(user, roomPackage());
                        break;
                    case R.id.block_message:
                        // Stored under the same key that refreshUI reads, so the reload right
                        // after hides this user's messages.
                        CacheManager.getInstance().addBlockUser(roomPackage(), user.userid);
                        refreshUI();
                        break;
                }
                // The dialog closes after any click, including ids the switch does not handle.
                chatMenuDialog.dismiss();
            }
        });
        chatMenuDialog.show();
    }

    private void invateFriend(final UserInfo user) {
        ApiManager.getAlbeVelAPI().operationFriend("friend", "_invite", user.userid, new Callback<OperationResult>() {
            @Override
            public void success(OperationResult invateResult, Response response) {
                // Only ret 1 sends the chat invite message. The server's msg is shown either way.
                if (invateResult.ret == 1) {
                    FriendManager.getInstance().sendFriendInvateMessage(user.userid);
                }
                ToastUtils.showShortToast(getContext(), invateResult.msg);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Finds or makes the team off the UI thread, as FloatGameFriendView does.
     */
    private void invateGroup(final UserInfo user, final String packageName) {
        // getGroupId runs on a new thread. Only the toast returns to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String groupId = GroupManager.getInstance().getGroupId(packageName);
                if (groupId != null) {
                    GroupManager.getInstance().sendGroupInvateMessage(packageName, groupId, user.userid);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is shown by whether a team id was found or made. A null id
                        // sends no invite.
                        ToastUtils.showShortToast(getContext(), groupId != null ? "发送邀请成功" : "创建队伍失败");
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the float window the big window passes new messages on, so only ChatActivity listens
        // here.
        if (bigView == null) {
            EMChatManager.getInstance().registerEventListener(this,
                    new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach mirrors the attach step. Otherwise the manager would keep
        // calling a view that is off screen.
        if (bigView == null) {
            EMChatManager.getInstance().unregisterEventListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * New messages while in ChatActivity: the open conversation's are shown, keyed as the big
     * window keys them (teams and rooms by target, single chats by sender).
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        EMMessage message = (EMMessage) event.getData();
        // A single chat is keyed by sender, and teams and rooms by target. An incoming single
        // message from the open user matches this way, because its target is the local user.
        String username = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
        if (toChatUsername.equals(username)) {
            refreshUIWithNewMessage();
        }
    }

    private class MessageAdapter extends ArrayAdapter<EMMessage> {

        MessageAdapter() {
            super(FloatChatView.this.getContext(), 0, messageList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused. Every field is set below, so a reused row shows nothing from
                // its old message.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_chat_message, parent, false);
            }
            EMMessage message = getItem(position);
            MessageExt ext = IMUtils.getMessageExt(message);
            ImageView avatarIv = (ImageView) convertView.findViewById(R.id.avatar);
            // An empty head url shows the default image. Otherwise Picasso shows it as a
            // placeholder until the head has loaded.
            if (TextUtils.isEmpty(ext.headurl)) {
                avatarIv.setImageResource(R.drawable.default_avatar);
            } else {
                Picasso.with(getContext()).load(ext.headurl).placeholder(R.drawable.default_avatar).into(avatarIv);
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(ext.nickname);
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(CommonUtils.getMessageDigest(message, getContext()));
            return convertView;
        }
    }
}
