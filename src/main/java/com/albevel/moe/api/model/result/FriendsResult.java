/*
 * data carries the id lists of friends and inviters and, separately, a map of user details.
 */
package com.albevel.moe.api.model.result;

import com.albevel.moe.api.model.UserInfo;

import java.util.List;
import java.util.Map;

public class FriendsResult extends BaseResult {
    public Data data;

    public static class Data {
        /**
         * Ids of the users who invited the current user.
         */
        public List<String> invited;
        public List<String> friends;
        public Map<String, UserInfo> userinfos;
    }
}
