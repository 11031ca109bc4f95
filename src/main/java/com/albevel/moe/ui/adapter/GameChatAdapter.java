/*
 * Lists the user's games with their chat rooms and opens a room in ChatActivity when a row or its
 * button is tapped. Both click paths behave the same way. A game that already has a roomid opens
 * at once. A game without one first asks the server for a room by package name and game name,
 * behind a loading dialog, and then opens the returned roomid. update replaces the shown list with
 * a copy of the one passed in.
 */
package com.albevel.moe.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmevan.albevel.R;
import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.result.RoomInfoResult;
import com.albevel.moe.data.MyGameBean;
import com.albevel.moe.floatwindow.FloatChatView;
import com.albevel.moe.ui.ChatActivity;
import com.albevel.moe.view.dialog.LoadingDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GameChatAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Owned by the adapter: update copies items into it, so the caller's list is never shared.
	 */
	private List<MyGameBean> mygameList = new ArrayList<MyGameBean>();

	public GameChatAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_game_chat, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_recommend_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_recommend_appname);
			holder.onlineCount = (TextView) convertView
					.findViewById(R.id.tv_online_count);
			holder.opeara = (Button) convertView.findViewById(R.id.operator);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyGameBean gameBean = mygameList.get(position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no known roomid, a room is requested first. The returned id goes straight
				// to ChatActivity and is not written back to gameBean, so a later tap asks the
				// server again.
				if (TextUtils.isEmpty(gameBean.roomid)) {
					final LoadingDialog loadingDialog = new LoadingDialog(mContext);
					loadingDialog.setMessage("正在请求聊天室");
					loadingDialog.show();
					ApiManager.getAlbeVelAPI().getRoom("native", "getRoom",
							gameBean.packageName, gameBean.name,
							new Callback<RoomInfoResult>() {

								@Override
								public void failure(RetrofitError arg0) {
									loadingDialog.dismiss();
								}

								@Override
								public void success(RoomInfoResult result,
										Response arg1) {
									loadingDialog.dismiss();
									// Any ret other than 1, like a network failure, only closes
									// the dialog and opens nothing.
									if (result.ret == 1) {
										Intent intent = new Intent(mContext,
												ChatActivity.class);
										// The room id travels as the groupId extra, together with
										// the CHAT_ROOM chat type.
										intent.putExtra("chatType", FloatChatView.CHAT_ROOM);
										intent.putExtra("groupId",
												result.data.roomid);
										mContext.startActivity(intent);
									}
								}
							});
				} else {
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("chatType", FloatChatView.CHAT_ROOM);
					intent.putExtra("groupId", gameBean.roomid);
					mContext.startActivity(intent);
				}

			}
		});
		// The button repeats the row's behaviour, so either tap target opens the same room.
		holder.opeara.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(gameBean.roomid)) {
					final LoadingDialog loadingDialog = new LoadingDialog(mContext);
					loadingDialog.setMessage("正在请求聊天室");
					loadingDialog.show();
					ApiManager.getAlbeVelAPI().getRoom("native", "getRoom",
							gameBean.packageName, gameBean.name,
							new Callback<RoomInfoResult>() {

								@Override
								public void failure(RetrofitError arg0) {
									loadingDialog.dismiss();
								}

								@Override
								public void success(RoomInfoResult result,
										Response arg1) {
									loadingDialog.dismiss();	
									if (result.ret == 1) {
										Intent intent = new Intent(mContext,
												ChatActivity.class);
										intent.putExtra("chatType", FloatChatView.CHAT_ROOM);
										intent.putExtra("groupId",
												result.data.roomid);
										mContext.startActivity(intent);
									}
								}
							});
				} else {
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("chatType", FloatChatView.CHAT_ROOM);
					intent.putExtra("groupId", gameBean.roomid);
					mContext.startActivity(intent);
				}
			}
		});

		// packageName must be non-null here. This one package gets a bundled launcher icon; every
		// other game loads iconUrl and shows default_icon until the image arrives.
		if (gameBean.packageName.equals("com.albevel.chatroom")) {
			Picasso.with(mContext).load(cn.hadcn.keyboard.R.drawable.ic_launcher)
					.into(holder.icon);
		} else {
			Picasso.with(mContext).load(gameBean.iconUrl)
					.placeholder(R.drawable.default_icon).into(holder.icon);
		}
		holder.name.setText(gameBean.name);

		// affiliations_count is placed inside the online-count label text.
		holder.onlineCount.setText("当前在线" + gameBean.affiliations_count + "人");
		return convertView;
	}

	/**
	 * Clears first, so a null or empty list empties the view. Items are copied into the adapter's
	 * own list, and the view is refreshed in both cases.
	 */
	public void update(List<MyGameBean> list) {
		mygameList.clear();
		if (null != list && list.size() > 0) {
			mygameList.addAll(list);
			notifyDataSetChanged();
		} else {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mygameList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data here; getView reads rows from mygameList by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView onlineCount;
		Button opeara;
	}

}
