/*
 * Wraps a single UserInfo, fromUser, for a friend-related message.
 */
package com.albevel.moe.data;

import com.albevel.moe.api.model.UserInfo;

public class FriendActionMsg{

    public UserInfo fromUser;
}
