/*
 * Builds the single Retrofit client for the server and hands out its API implementation. It also
 * builds user-info page URLs by hand, so they carry the same userid and ticket that the
 * interceptor adds to API requests.
 */
package com.albevel.moe.api;

import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.config.LoginManager;

import retrofit.RestAdapter;

public class ApiManager {
    public static final String HOST = "http://www.api-server.example";
    /**
     * Built once at class load: every request goes to HOST, passes through ApiRequestInterceptor,
     * and logs nothing.
     */
    private static RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(HOST)
            .setRequestInterceptor(new ApiRequestInterceptor())
            .setLogLevel(RestAdapter.LogLevel.NONE)
            .build();

    private static AlbeVelAPI albeVelAPI = restAdapter.create(AlbeVelAPI.class);

    public static AlbeVelAPI getAlbeVelAPI() {
        return albeVelAPI;
    }

    /**
     * Returns an empty string when nobody is logged in; otherwise it fills targetId, userid and
     * ticket into the URL, and, unlike the interceptor, it includes the ticket even when that is
     * empty.
     */
    public static String buildUserInfoUrl(String targetId) {
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        String url = "";
        if (userInfo != null) {
            url =
                    String.format("http://www.api-server.example/app20.php?ac=userinfo&md=_index&targetid=%1$s&userid=%2$s&ticket=%3$s", targetId, userInfo.userid, userInfo.ticket);
        }

        return url;
    }

}
