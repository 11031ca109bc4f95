/*
 * Adapts EaseMob conversations to list rows. getView reads each conversation's type and last
 * message: groups are named through EMGroupManager, and a single user is looked up in UserDao,
 * falling back to the user info attached to the last message. Every row also gets a digest of that
 * message and an unread badge.
 */
package com.albevel.moe.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.db.dao.UserDao;
import com.albevel.moe.utils.CommonUtils;
import com.albevel.moe.utils.IMUtils;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.ralmevan.albevel.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of the chat history: a team by its name, a user by the nickname known locally (else the
 * one their last message carries), with the last message and the unread count. Rows always use
 * row_chat_history, whatever resource is passed.
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

    private final LayoutInflater inflater;

    public ChatAllHistoryAdapter(Context context, int resource, List<EMConversation> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and every view in it is reset below, so nothing from its
        // previous item shows through.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView message = (TextView) convertView.findViewById(R.id.message);
        TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
        EMConversation conversation = getItem(position);
        EMMessage last = conversation.getLastMessage();
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            EMGroup group = EMGroupManager.getInstance().getGroup(conversation.getUserName());
            // The group name is cut at the first "@", so "Team@x" shows "Team"; a group unknown to
            // the manager shows the conversation id instead.
            name.setText(group == null ? conversation.getUserName() : group.getGroupName().split("@")[0]);
            avatar.setImageResource(R.drawable.group_icon);
        } else {
            UserInfo user = new UserDao(getContext()).queryUserInfo(conversation.getUserName());
            // The last message's info is used only when the peer sent it, so an outgoing last
            // message never names the row.
            if (user == null && last != null && conversation.getUserName().equals(last.getFrom())) {
                user = IMUtils.getMessageUserInfo(last);
            }
            name.setText(user == null ? conversation.getUserName() : user.nickname);
            // A null path makes Picasso show just the placeholder, so a row with no known user
            // gets the default avatar instead of the image left by its previous item.
            Picasso.with(getContext()).load(user == null ? null : user.headurl)
                    .placeholder(R.drawable.default_avatar).into(avatar);
        }
        // An empty conversation shows no text rather than the stale text of a reused row.
        message.setText(last == null ? "" : CommonUtils.getMessageDigest(last, getContext()));
        int count = conversation.getUnreadMsgCount();
        unread.setText(String.valueOf(count));
        // The badge is hidden at zero: 0 unread hides it, and 3 shows "3".
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
