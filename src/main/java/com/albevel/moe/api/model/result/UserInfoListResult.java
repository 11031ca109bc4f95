/*
 * The users sit one level down, in data.userdatas, not directly in data.
 */
package com.albevel.moe.api.model.result;

import com.albevel.moe.api.model.UserInfo;

import java.util.List;

public class UserInfoListResult extends BaseResult {
    public Data data;

    public static class Data {
        public List<UserInfo> userdatas;
    }
}
