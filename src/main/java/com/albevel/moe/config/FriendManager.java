/*
 * The three public senders differ only in the action name. sendFriendMessage builds a single-chat
 * command message to the given chat user and attaches the current LoginManager user as JSON under
 * "data". It then hands the message to the chat SDK and returns without waiting; the callback
 * takes no action on any outcome.
 */
package com.albevel.moe.config;

import com.albevel.moe.data.FriendActionMsg;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;

/**
 * Friend requests between users travel as command messages, the same way GroupManager sends team
 * invitations: the action names the request and "data" carries the sender as FriendActionMsg.
 */
public class FriendManager {

    /**
     * Receivers tell the three requests apart by these action strings, so the sending and
     * receiving sides must use the same values.
     */
    public static final String FRIEND_INVATE_ACTION = "moe_friend_invate_action";
    public static final String FRIEND_AGREE_ACTION = "moe_friend_agree_action";
    public static final String FRIEND_REFUSE_ACTION = "moe_friend_refuse_action";

    private static FriendManager instance;

    private FriendManager() {
    }

    public static FriendManager getInstance() {
        if (instance == null) {
            instance = new FriendManager();
        }
        return instance;
    }

    public void sendFriendInvateMessage(String toUsername) {
        sendFriendMessage(FRIEND_INVATE_ACTION, toUsername);
    }

    public void sendFriendAgreeMessage(String toUsername) {
        sendFriendMessage(FRIEND_AGREE_ACTION, toUsername);
    }

    public void sendFriendRefuseMessage(String toUsername) {
        sendFriendMessage(FRIEND_REFUSE_ACTION, toUsername);
    }

    private void sendFriendMessage(String action, String toUsername) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setChatType(EMMessage.ChatType.Chat);
        cmdMsg.setReceipt(toUsername);
        FriendActionMsg actionMsg = new FriendActionMsg();
        // The sender's whole UserInfo is taken from LoginManager at send time and serialized with
        // Gson.
        actionMsg.fromUser = LoginManager.getInstance().getUserInfo();
        cmdMsg.setAttribute("data", new Gson().toJson(actionMsg));
        cmdMsg.addBody(new CmdMessageBody(action));
        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int i, String s) {
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }
}
