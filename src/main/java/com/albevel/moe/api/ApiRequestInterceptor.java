/*
 * Adds the logged-in user's userid and ticket to every outgoing request, reading the login state
 * anew for each one.
 */
package com.albevel.moe.api;

import android.text.TextUtils;

import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.config.LoginManager;

import retrofit.RequestInterceptor;

public class ApiRequestInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade requestFacade) {
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        // Logged out means no parameters are added; a null or empty ticket is skipped, while
        // userid is still sent.
        if (userInfo != null) {
            requestFacade.addQueryParam("userid", userInfo.userid);
            if (!TextUtils.isEmpty(userInfo.ticket)) {
                requestFacade.addQueryParam("ticket", userInfo.ticket);
            }
        }
    }
}
