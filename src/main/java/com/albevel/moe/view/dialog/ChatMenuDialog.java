/*
 * Shows a pop-up action menu about another chat user as a system alert window. The full
 * constructor picks which of five buttons appear from the local friend record, the group and the
 * chat type. setChatOnClickListener then attaches one shared listener to all five, which must tell
 * the actions apart by the clicked view.
 */
package com.albevel.moe.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.easemob.chat.EMGroup;
import com.ralmevan.albevel.R;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.db.dao.UserDao;
import com.albevel.moe.floatwindow.FloatChatView;

public class ChatMenuDialog extends Dialog {
	
	private UserInfo toUser;
	
	private Button addFriend;
	private Button sendMessage;
	private Button invateGroup;
	private Button blockMessage;
	private Button remove_user;
	private View.OnClickListener mOnClickListener;


	public ChatMenuDialog(Context context) {
		super(context, R.style.Dialog);
		// The system alert type lets the dialog show without an Activity window; it needs the
		// overlay permission.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_chat_menu);
		addFriend = (Button) findViewById(R.id.add_friend);
		sendMessage = (Button) findViewById(R.id.send_message);
		invateGroup = (Button) findViewById(R.id.invate_group);
		blockMessage = (Button) findViewById(R.id.block_message);
		remove_user = (Button) findViewById(R.id.remove_user);
	}
	
	/**
	 * Call after construction; the given listener replaces any earlier one on every button.
	 */
	public void setChatOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
		addFriend.setOnClickListener(this.mOnClickListener);
		sendMessage.setOnClickListener(this.mOnClickListener);
		invateGroup.setOnClickListener(this.mOnClickListener);
		blockMessage.setOnClickListener(this.mOnClickListener);
		remove_user.setOnClickListener(this.mOnClickListener);
	}

	public ChatMenuDialog(Context context, UserInfo toUser, EMGroup mGroup, int chatType) {
		this(context);
		this.toUser = toUser;
		UserDao dao = new UserDao(context);
		// A user missing from the local database counts as not a friend, so Add Friend is shown.
		// toUser must not be null.
		UserInfo mUser = dao.queryUserInfo(toUser.userid);
		if (mUser!=null&&mUser.isFriend) {
			addFriend.setVisibility(View.GONE);
			sendMessage.setVisibility(View.VISIBLE);
		} else {
			addFriend.setVisibility(View.VISIBLE);
			sendMessage.setVisibility(View.GONE);
		}
		if (mGroup!=null) {
			invateGroup.setVisibility(View.GONE);
			// In a group, only the owner sees Remove User, found by comparing the group owner id
			// with the logged-in user's id.
			if (mGroup.getOwner().equals(LoginManager.getInstance().getUserInfo().userid)) {
				remove_user.setVisibility(View.VISIBLE);
			} else {
				remove_user.setVisibility(View.GONE);
			}
		} else {
			invateGroup.setVisibility(View.VISIBLE);
			remove_user.setVisibility(View.GONE);
		}
		// Blocking is offered only in chat rooms.
		if (chatType == FloatChatView.CHAT_ROOM) {
			blockMessage.setVisibility(View.VISIBLE);
		} else {
			blockMessage.setVisibility(View.GONE);
		}
	}


}
