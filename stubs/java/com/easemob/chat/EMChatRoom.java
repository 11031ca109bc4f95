package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's chat room: the users who joined it.
 */
public class EMChatRoom {

    final List<String> members = new ArrayList<>();

    public List<String> getMembers() {
        synchronized (EMChatManager.getInstance()) {
            return new ArrayList<>(members);
        }
    }
}
