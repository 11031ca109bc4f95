package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's group manager, over the teams that the in-process hub keeps (see
 * EMChatManager). Local and server copies are the same here.
 */
public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private final EMChatManager hub = EMChatManager.getInstance();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * The teams the logged-in user is in.
     */
    public List<EMGroup> getAllGroups() {
        synchronized (hub) {
            List<EMGroup> list = new ArrayList<>();
            for (EMGroup group : hub.groups.values()) {
                if (group.members.contains(hub.getCurrentUser())) {
                    list.add(group);
                }
            }
            return list;
        }
    }

    public EMGroup getGroup(String groupId) {
        synchronized (hub) {
            return hub.groups.get(groupId);
        }
    }

    /**
     * Here desc and allowInvites are ignored, while the SDK keeps the description and the invite
     * setting on the new group.
     */
    public EMGroup createPublicGroup(String groupName, String desc, String[] members, boolean allowInvites)
            throws EaseMobException {
        synchronized (hub) {
            EMGroup group = hub.newGroup(groupName);
            for (String member : members) {
                if (!group.members.contains(member)) {
                    group.members.add(member);
                }
            }
            return group;
        }
    }

    public void joinGroup(String groupId) throws EaseMobException {
        synchronized (hub) {
            EMGroup group = existing(groupId);
            if (!group.members.contains(hub.getCurrentUser())) {
                group.members.add(hub.getCurrentUser());
            }
        }
    }

    /**
     * Only the owner removes members.
     */
    public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
        synchronized (hub) {
            EMGroup group = existing(groupId);
            if (!group.getOwner().equals(hub.getCurrentUser())) {
                throw new EaseMobException("only the owner removes members");
            }
            group.members.remove(username);
        }
    }

    /**
     * A member leaves; the owner dissolves instead.
     */
    public void exitFromGroup(String groupId) throws EaseMobException {
        synchronized (hub) {
            EMGroup group = existing(groupId);
            if (group.getOwner().equals(hub.getCurrentUser())) {
                throw new EaseMobException("the owner can't leave");
            }
            group.members.remove(hub.getCurrentUser());
        }
    }

    public void exitAndDeleteGroup(String groupId) throws EaseMobException {
        synchronized (hub) {
            EMGroup group = existing(groupId);
            if (!group.getOwner().equals(hub.getCurrentUser())) {
                throw new EaseMobException("only the owner dissolves");
            }
            hub.groups.remove(groupId);
        }
    }

    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        synchronized (hub) {
            return existing(groupId);
        }
    }

    public void createOrUpdateLocalGroup(EMGroup group) {
        synchronized (hub) {
            hub.groups.put(group.getGroupId(), group);
        }
    }

    private EMGroup existing(String groupId) throws EaseMobException {
        EMGroup group = hub.groups.get(groupId);
        if (group == null) {
            throw new EaseMobException("no such group " + groupId);
        }
        return group;
    }
}
