/*
 * Holds one user directly in data, beside ret and msg.
 */
package com.albevel.moe.api.model.result;

import com.albevel.moe.api.model.UserInfo;

public class UserInfoResult extends BaseResult {
    public UserInfo data;
}
