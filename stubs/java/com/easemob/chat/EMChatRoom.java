package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's chat room: the users who joined it.
 */
public class EMChatRoom {

    private final String id;
    final List<String> members = new ArrayList<>();

    EMChatRoom(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<String> getMembers() {
        synchronized (EMChatManager.getInstance()) {
            return new ArrayList<>(members);
        }
    }
}
