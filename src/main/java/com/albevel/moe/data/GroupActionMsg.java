/*
 * Group message payload: the group ID, a package name, and the acting user's UserInfo.
 */
package com.albevel.moe.data;

import com.albevel.moe.api.model.UserInfo;

public class GroupActionMsg{


    /**
     * 群聊ID
     */
    public String groupId;

    public String packageName;
    /**
     * 操作者详细信息
     */
    public UserInfo fromUser;
}
