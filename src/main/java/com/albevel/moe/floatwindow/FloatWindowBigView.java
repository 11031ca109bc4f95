/*
 * Large floating window that shows one panel at a time inside a FrameLayout: room chat, chat
 * history or contacts picked with the RadioGroup, a single or group chat opened from the avatar
 * button, or a group info panel. Other panels navigate by calling toSinaleChat, toGroupChat,
 * toGroupInfo and exitGroup, which set curUser or curGroup so the avatar button's click opens the
 * right chat. It registers for chat events on construction, forwards them to the chat and history
 * views it last created, and unregisters on detach. A touch outside the window or the back key
 * swaps it for the small window through FloatWindowManager.
 */
package com.albevel.moe.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.ralmevan.albevel.R;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.applib.controller.HXSDKHelper;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.data.AppDownloadBean;
import com.albevel.moe.ui.MainTabActivity;
import com.squareup.picasso.Picasso;


public class FloatWindowBigView extends LinearLayout implements EMEventListener {

    /**
     * 记录大悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录大悬浮窗的高度
     **/
    public static int viewHeight;

    /**
     * Each panel field keeps the last instance built for it even after the container switches to
     * another panel, which is why onEvent checks whether chatView still has a parent.
     */
    public FrameLayout container;
    public FloatGameFriendView gameFriendView;
    public FloatChatHistoryView chatHistoryView;
    public FloatChatView chatView;
    public FloatGroupInfoView groupInfoView;
    RadioGroup rg;
    /**
     * After toSinaleChat or toGroupChat only one of these is set, and the avatar button opens the
     * chat for whichever it is.
     */
    EMGroup curGroup;
    UserInfo curUser;
    ImageView singleOrGroupChatIv;
    ImageView ivBack;
    private String roomId;

    public FloatWindowBigView(final Context context, String room) {
        super(context);
        // roomId comes from the stored download record for the current foreground package and is
        // the id that the room chat and contacts panels open.
        AppDownloadBean bean = MoeApplication.dao.queryPackage2(MoeApplication.curPackageName);
        roomId = bean.roomId;
        init(context);
        // Registered after init, so the room chat view already exists when the first event is
        // delivered.
        setEventListener();
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
        View bigView = findViewById(R.id.big_window_layout);
        rg = (RadioGroup) findViewById(R.id.rg_float);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        singleOrGroupChatIv = (ImageView) findViewById(R.id.iv_single_chat);
        container = (FrameLayout) findViewById(R.id.fl_container);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
        // Every tab change builds a fresh panel and clears the avatar highlight.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_chat:
                        singleOrGroupChatIv.setBackgroundResource(R.color.transparent);
                        chatView = new FloatChatView(context, FloatChatView.CHAT_ROOM, roomId, FloatWindowBigView.this);
                        container.removeAllViews();
                        container.addView(chatView);
                        break;
                    case R.id.rb_history:
                        singleOrGroupChatIv.setBackgroundResource(R.color.transparent);
                        chatHistoryView = new FloatChatHistoryView(context, FloatWindowBigView.this);
                        container.removeAllViews();
                        container.addView(chatHistoryView);
                        break;
                    case R.id.rb_contact:
                        singleOrGroupChatIv.setBackgroundResource(R.color.transparent);
                        gameFriendView = new FloatGameFriendView(context, FloatWindowBigView.this, roomId);
                        container.removeAllViews();
                        container.addView(gameFriendView);
                        break;

                }
            }
        });
        // Checking the room chat tab fires the listener above, so the window opens on a new room
        // chat panel.
        rg.check(R.id.rb_chat);
        singleOrGroupChatIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // curUser takes priority; when it is null the group branch needs curGroup set,
                // which toGroupChat does before its performClick.
                if (curUser != null) {
                    // Clearing the tabs reports checkedId -1, which matches no case, so the
                    // container gets only the chat built here.
                    rg.clearCheck();
                    singleOrGroupChatIv.setBackgroundResource(R.drawable.btn_red);
                    chatView = new FloatChatView(getContext(), curUser, FloatWindowBigView.this);
                    container.removeAllViews();
                    container.addView(chatView);
                } else {
                    rg.clearCheck();
                    singleOrGroupChatIv.setBackgroundResource(R.drawable.btn_red);
                    chatView = new FloatChatView(getContext(), FloatChatView.CHAT_GROUP, curGroup.getGroupId(), FloatWindowBigView.this);
                    container.removeAllViews();
                    container.addView(chatView);
                }
            }
        });
        // Restores the last single-chat user from cache; with none cached the avatar button is
        // hidden.
        curUser = CacheManager.getInstance().getChatUserInfo();
        if (curUser == null) {
            singleOrGroupChatIv.setVisibility(View.GONE);
        } else {
            Picasso.with(context).load(curUser.headurl).placeholder(R.drawable.default_avatar).into(singleOrGroupChatIv);
            singleOrGroupChatIv.setVisibility(View.VISIBLE);
        }
        // Read from the inflated layout parameters, so the values are known before any measurement
        // pass; they are stored in statics to be read without an instance.
        viewWidth = bigView.getLayoutParams().width;
        viewHeight = bigView.getLayoutParams().height;
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                bigView.getGlobalVisibleRect(rect);
                // A touch outside bigView's visible rectangle closes this window and shows the
                // small one; returning false lets normal touch handling continue.
                if (!rect.contains(x, y)) {

                    FloatWindowManager.getInstance().removeBigWindow(context);
                    FloatWindowManager.getInstance().createSmallWindow(context);

                }
                return false;
            }
        });

    }

    /**
     * Caches the user so a later window starts with the same avatar, then simulates the avatar
     * click so its listener builds the single chat view for curUser.
     */
    public void toSinaleChat(UserInfo user) {
        curUser = user;
        curGroup = null;
        rg.clearCheck();
        CacheManager.getInstance().saveChatUserInfo(user);
        singleOrGroupChatIv.setVisibility(View.VISIBLE);
        Picasso.with(getContext()).load(curUser.headurl).placeholder(R.drawable.default_avatar).into(singleOrGroupChatIv);
        singleOrGroupChatIv.performClick();
    }

    /**
     * curUser is cleared so the simulated click takes the group branch.
     */
    public void toGroupChat(EMGroup group) {
        curGroup = group;
        curUser = null;
        rg.clearCheck();
        singleOrGroupChatIv.setVisibility(View.VISIBLE);
        singleOrGroupChatIv.setImageResource(R.drawable.group_icon);
        singleOrGroupChatIv.performClick();
    }

    /**
     * Sets the same group state as toGroupChat but shows the info panel directly; a later avatar
     * click then opens the group chat.
     */
    public void toGroupInfo(EMGroup group) {
        curGroup = group;
        curUser = null;
        rg.clearCheck();
        singleOrGroupChatIv.setVisibility(View.VISIBLE);
        singleOrGroupChatIv.setImageResource(R.drawable.group_icon);
        groupInfoView = new FloatGroupInfoView(getContext(), this, group.getGroupId());
        container.removeAllViews();
        container.addView(groupInfoView);
    }

    /**
     * Checking rb_chat fires the tab listener, which rebuilds the room chat panel; the avatar
     * button is hidden but curGroup keeps its value.
     */
    public void exitGroup() {
        rg.performClick();
        rg.check(R.id.rb_chat);
        singleOrGroupChatIv.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back swaps to the small window, and the event still goes on to the default dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                FloatWindowManager.getInstance().removeBigWindow(getContext());
                FloatWindowManager.getInstance().createSmallWindow(getContext());
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setEventListener() {
        // Only new, offline, delivery and read events are delivered to onEvent.
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{
                EMNotifierEvent.Event.EventNewMessage,
                EMNotifierEvent.Event.EventOfflineMessage,
                EMNotifierEvent.Event.EventDeliveryAck,
                EMNotifierEvent.Event.EventReadAck
        });
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {

            case EventNewMessage:
                EMMessage message = (EMMessage) event.getData();
                //收到消息
                String username = null;
                // group message
                if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                    username = message.getTo();
                } else {
                    // single chat message
                    username = message.getFrom();
                }
                // Only a chat view still shown in the container is the open conversation.
                if (chatView != null && chatView.getParent() != null && username.equals(chatView.getToChatUsername())) {
                    if (chatView != null) {
                        chatView.refreshUIWithNewMessage();
                    }
                    // The open conversation refreshes in place with only vibration and tone; any
                    // other message goes to the notifier's new-message handling.
                    HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(message);
                } else {
                    HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                }
                // History is refreshed for every new message, whatever panel is shown.
                if (chatHistoryView != null) {
                    chatHistoryView.refresh();
                }
                break;
            case EventOfflineMessage:
                // Offline messages and delivery and read receipts only redraw the existing chat
                // and history views, without notifications.
                if (chatView != null) {
                    chatView.refreshUI();
                }
                if (chatHistoryView != null) {
                    chatHistoryView.refresh();
                }
                break;
            case EventDeliveryAck:
                if (chatView != null) {
                    chatView.refreshUI();
                }
                if (chatHistoryView != null) {
                    chatHistoryView.refresh();
                }
                break;
            case EventReadAck:
                if (chatView != null) {
                    chatView.refreshUI();
                }
                if (chatHistoryView != null) {
                    chatHistoryView.refresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops a removed window from receiving events and being kept by
        // the chat manager.
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onDetachedFromWindow();
    }
}
