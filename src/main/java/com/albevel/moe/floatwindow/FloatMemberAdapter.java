/*
 * Adapter that draws a list of UserInfo as rows holding an avatar and a nickname, reusing the
 * row_friend layout with its section header and invite controls hidden. It reads the exact list
 * passed to its constructor, so the owner changes that list in place and calls
 * notifyDataSetChanged. agree and refuse post friend operations to the server and on ret == 1
 * update or remove the user and refresh the rows.
 */
package com.albevel.moe.floatwindow;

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

public class FloatMemberAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * The caller's list instance, not a copy; refuse removes from it directly, which the caller
     * also sees.
     */
    private List<UserInfo> dataList;

    public FloatMemberAdapter(Context context, List<UserInfo> data) {
        mContext = context;
        dataList = data;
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
        // Uses the position as the id, so ids change whenever the list is reordered or shortened.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when none is recycled; its child views are looked up once and
        // cached in a ViewHolder stored as the row's tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.row_friend, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarIv = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.nicknameTv = (TextView) convertView.findViewById(R.id.name);
            viewHolder.sectionTv = (TextView) convertView.findViewById(com.example.sharesdk.R.id.header);
            viewHolder.agreeBtn = (Button) convertView.findViewById(R.id.btn_agree);
            viewHolder.refuseBtn = (Button) convertView.findViewById(R.id.btn_refuse);
            viewHolder.invateLl = (LinearLayout) convertView.findViewById(R.id.ll_invate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final UserInfo user = (UserInfo) getItem(position);
        // Picasso shows default_avatar until headurl loads; a recycled row reuses the same
        // ImageView, so Picasso replaces the earlier request for that target.
        Picasso.with(mContext).load(user.headurl).placeholder(R.drawable.default_avatar).into(viewHolder.avatarIv);
        viewHolder.nicknameTv.setText(user.nickname);
        // Both are hidden on every bind, so recycled rows never show a header or the agree and
        // refuse controls.
        viewHolder.sectionTv.setVisibility(View.GONE);
        viewHolder.invateLl.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * On ret == 1 marks the user as a friend, saves it through UserDao, redraws the rows and sends
     * the agree chat message; any other ret shows the server's msg as a toast.
     */
    private void agree(final UserInfo user) {
        ApiManager.getAlbeVelAPI().operationFriend("friend", "_agree", user.userid, new Callback<OperationResult>() {
            @Override
            public void success(OperationResult invateResult, Response response) {
                if (invateResult.ret == 1) {
                    user.isFriend = true;
                    UserDao userDao = new UserDao(mContext);
                    userDao.saveOrUpdate(user);
                    notifyDataSetChanged();
                    //发送好友已同意的 给对方
                    FriendManager.getInstance().sendFriendAgreeMessage(user.userid);
                } else {
                    ToastUtils.showShortToast(mContext, invateResult.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * On ret == 1 removes the user from the shared list by List.remove, which relies on UserInfo
     * equality, redraws and sends the refuse chat message; any other ret shows the server's msg.
     */
    private void refuse(final UserInfo user) {
        ApiManager.getAlbeVelAPI().operationFriend("friend", "_refuse", user.userid, new Callback<OperationResult>() {
            @Override
            public void success(OperationResult invateResult, Response response) {
                if (invateResult.ret == 1) {
                    dataList.remove(user);
                    notifyDataSetChanged();
                    //发送好友已拒绝的 给对方
                    FriendManager.getInstance().sendFriendRefuseMessage(user.userid);
                } else {
                    ToastUtils.showShortToast(mContext, invateResult.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }


    /**
     * Caches the child views of one inflated row so getView skips findViewById on reuse.
     */
    class ViewHolder {
        ImageView avatarIv;
        TextView nicknameTv;
        TextView sectionTv;
        LinearLayout invateLl;
        Button agreeBtn;
        Button refuseBtn;
    }

}
