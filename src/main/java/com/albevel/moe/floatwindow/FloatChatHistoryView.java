/*
 * Floating-window list of recent conversations: the constructor inflates the layout and fills the
 * list, and refresh() reloads it in place. loadConversationsWithRecentChat puts group
 * conversations first, keeping only groups whose name part after '@' equals
 * MoeApplication.curPackageName. One-to-one chats with at least one message follow, newest first.
 * Tapping a row passes the chosen user or group to the owning FloatWindowBigView to open that
 * chat. The adapter and refresh() share conversationList, so refresh() changes that same list and
 * then notifies the adapter.
 */
package com.albevel.moe.floatwindow;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.ralmevan.albevel.R;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.db.dao.UserDao;
import com.albevel.moe.ui.adapter.ChatAllHistoryAdapter;
import com.albevel.moe.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class FloatChatHistoryView extends LinearLayout {

    private TextView titleTv;
    private ListView listView;
    private ChatAllHistoryAdapter adapter;
    private FloatWindowBigView bigView;

    /**
     * The adapter receives this same list instance, so it must be cleared and refilled rather than
     * replaced, or the adapter would keep showing stale data.
     */
    private List<EMConversation> conversationList = new ArrayList<>();

    public FloatChatHistoryView(Context context, FloatWindowBigView bigView) {
        super(context);
        this.bigView = bigView;
        LayoutInflater.from(context).inflate(R.layout.float_chat_history_view, this);

        titleTv = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.list);

        // Must come after the findViewById calls, because initData sets the adapter and click
        // listener on listView.
        initData();
    }

    private void initData() {
        conversationList
                .addAll(loadConversationsWithRecentChat());
        adapter = new ChatAllHistoryAdapter(getContext(),
                1, conversationList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                EMConversation conversation = adapter.getItem(position);
                if (conversation.getType() == EMConversation.EMConversationType.Chat) {
                    String username = conversation.getUserName();
                    UserDao userDao = new UserDao(getContext());
                    UserInfo userInfo = userDao.queryUserInfo(username);
                    // Tapping your own conversation only shows a toast; a user missing from the
                    // local UserDao opens nothing.
                    if (username.equals(LoginManager.getInstance().getUserInfo().userid))
                        ToastUtils.showShortToast(MoeApplication.getApplication(), "不能和自己对话");
                    else
                        if(bigView != null && userInfo != null) {
                            bigView.toSinaleChat(userInfo);
                        }
                }
                else if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                   // A group chat opens only if the SDK still has the group locally; otherwise the
                   // tap is ignored.
                   EMGroup group = EMGroupManager.getInstance().getGroup(conversation.getUserName());
                    if(bigView != null && group != null) {
                        bigView.toGroupChat(group);
                    }
                }
            }
        });

    }

    /**
     * Recomputes the whole list from the SDK's current state, so repeated calls never duplicate
     * rows.
     */
    public void refresh() {
        conversationList.clear();
        conversationList.addAll(loadConversationsWithRecentChat());
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private List<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();

        List<Pair<Long, EMConversation>> sortSingleList = new ArrayList<Pair<Long, EMConversation>>();
        // Iterating a Hashtable's values is not atomic, so the loop locks the table to avoid a
        // ConcurrentModificationException from concurrent SDK updates.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                // Skipping empty conversations also ensures getLastMessage() has a message whose
                // time can be read.
                if (conversation.getAllMessages().size() != 0) {
                    if (conversation.getType() == EMConversation.EMConversationType.Chat) {
                        sortSingleList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                    } else if (conversation.getType() == EMConversation.EMConversationType.GroupChat)  {
                    }
                }
            }
        }

        // If sorting throws, the error is only logged and the list is used in its current order.
        try {
            sortConversationByLastChatTime(sortSingleList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<EMConversation> list = new ArrayList<EMConversation>();
        List<EMGroup> emGroups = EMGroupManager.getInstance().getAllGroups();
        for (Iterator iterator = emGroups.iterator(); iterator.hasNext(); ) {
            EMGroup emGroup = (EMGroup) iterator.next();
            // group names carry the game package name after '@'
            String[] groupName = emGroup.getGroupName().split("@");
            if (groupName.length > 1) {
                String gamePackageName = groupName[1];
                if(gamePackageName.equals(MoeApplication.curPackageName)){
                    EMConversation conversation = EMChatManager.getInstance().getConversation(emGroup.getGroupId());
                    // A game group with no local conversation yet gets a new empty one, so it
                    // still appears in the list.
                    if (conversation == null) {
                        conversation = new EMConversation(emGroup.getGroupId());
                    }
                    list.add(conversation);
                }
            }
        }

        // Single chats are appended after all game groups, already in newest-first order.
        for (Pair<Long, EMConversation> sortItem : sortSingleList) {
            list.add(sortItem.second);
        }
        return list;
    }

    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        // Sorts descending by last message time: for times 100 and 200, the comparator returns 1
        // because con2 is larger, so 200 comes first. equals compares the boxed Long values, not
        // their references.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {
                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }
}
