/*
 * Binds a list of users to friend rows. Each row shows an avatar, a nickname, a section letter
 * from the user's head value where a new group starts, and agree and refuse buttons for users who
 * are not yet friends. The adapter keeps the caller's list object, so agree edits users in place
 * and refuse removes from that same list. Both refresh the rows after the server reports ret 1,
 * and both then notify the other user through FriendManager.
 */
package com.albevel.moe.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmevan.albevel.R;
import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.api.model.result.OperationResult;
import com.albevel.moe.config.FriendManager;
import com.albevel.moe.db.dao.UserDao;
import com.albevel.moe.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendAdapter extends BaseAdapter {

	private List<UserInfo> dataList;
	private Context mContext;

	/**
	 * The list is held by reference, not copied, so changes made by the caller or by refuse are
	 * seen by both sides; the caller should call notifyDataSetChanged after editing it.
	 */
	public FriendAdapter(Context context, List<UserInfo> data) {
		this.mContext = context;
		this.dataList = data;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every visible part, including the section header, invite area and
		// listeners, is set on each call rather than only when a row is inflated.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.row_friend, null);
			holder = new ViewHolder();
			holder.avatarIv = (ImageView) convertView
					.findViewById(R.id.avatar);
			holder.nicknameTv = (TextView) convertView
					.findViewById(R.id.name);
			holder.sectionTv = (TextView) convertView
					.findViewById(com.example.sharesdk.R.id.header);
			holder.agreeBtn = (Button) convertView
					.findViewById(R.id.btn_agree);
			holder.refuseBtn = (Button) convertView
					.findViewById(R.id.btn_refuse);
			holder.invateLl = (LinearLayout) convertView
					.findViewById(R.id.ll_invate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserInfo user = (UserInfo) getItem(position);
		String header = user.head;
		Picasso.with(mContext).load(user.headurl).placeholder(R.drawable.default_avatar).into(holder.avatarIv);
		holder.nicknameTv.setText(user.nickname);
		// A header shows only when head differs from the row above, so equal heads must sit next
		// to each other. Example: heads A, A, B show A on row 0, nothing on row 1 and B on row 2.
		// An empty head hides the header, and so does a null head on any later row.
		if (position == 0|| header != null&&!header.equals(((UserInfo) getItem(position - 1)).head)) {
			if("".equals(header)){
				holder.sectionTv.setVisibility(View.GONE);
			}else{
				holder.sectionTv.setVisibility(View.VISIBLE);
				holder.sectionTv.setText(header);		
			}
		} else {
			holder.sectionTv.setVisibility(View.GONE);
		}
		if(user.isFriend){
			holder.invateLl.setVisibility(View.GONE);
		}else{
			holder.invateLl.setVisibility(View.VISIBLE);
		}
		// Listeners are replaced on each bind so that a recycled row acts on the user it now
		// shows.
		holder.agreeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				agree(user);
			}
		});
		holder.refuseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refuse(user);
			}
		});
		return convertView;
	}
	/**
	 * On ret 1, marks the user as a friend, stores the user through UserDao, redraws so the invite
	 * buttons hide, and then notifies that user; on any other ret it shows the server's msg.
	 */
	private void agree(final UserInfo user){
		ApiManager.getAlbeVelAPI().operationFriend("friend", "_agree", user.userid, new Callback<OperationResult>() {
			
			@Override
			public void success(OperationResult invateResult, Response arg1) {
				if(invateResult.ret==1){
					user.isFriend = true;
					UserDao userDao = new UserDao(mContext);
					userDao.saveOrUpdate(user);
					notifyDataSetChanged();
					FriendManager.getInstance().sendFriendAgreeMessage(user.userid);
				}else{
					ToastUtils.showShortToast(mContext, invateResult.msg);
				}
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				
			}
		});
	}
	private void refuse(final UserInfo user){
		ApiManager.getAlbeVelAPI().operationFriend("friend", "_refuse", user.userid, new Callback<OperationResult>() {
			
			@Override
			public void success(OperationResult invateResult, Response arg1) {
				if(invateResult.ret==1){
					// Removes the first element equal to user from the shared list, then redraws.
					dataList.remove(user);
					notifyDataSetChanged();
					FriendManager.getInstance().sendFriendRefuseMessage(user.userid);
				}else{
					ToastUtils.showShortToast(mContext, invateResult.msg);
				}
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				
			}
		});
	}
	class ViewHolder {
		ImageView avatarIv;

		TextView sectionTv;

		TextView nicknameTv;

		Button agreeBtn, refuseBtn;
		
		LinearLayout invateLl;
	}
}
