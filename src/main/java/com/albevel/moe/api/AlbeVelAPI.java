/*
 * Declares the Retrofit endpoints of the remote server. Nearly every call is a GET to one PHP
 * script, where the ac and md query values choose the action and the other query values are its
 * arguments. ApiManager turns this interface into one shared implementation, and its interceptor
 * appends userid and ticket from the current login to every request, so callers pass only the
 * action-specific values. The void methods run asynchronously and hand the parsed result object to
 * their Callback, while the second uploadImage returns an Observable instead.
 */
package com.albevel.moe.api;

import com.albevel.moe.api.model.result.BaseResult;
import com.albevel.moe.api.model.result.ConfigResult;
import com.albevel.moe.api.model.result.FriendsResult;
import com.albevel.moe.api.model.result.GameInfoListResult;
import com.albevel.moe.api.model.result.GameInfoResult;
import com.albevel.moe.api.model.result.HotwordResult;
import com.albevel.moe.api.model.result.MsgCountResult;
import com.albevel.moe.api.model.result.OperationResult;
import com.albevel.moe.api.model.result.RoomInfoListResult;
import com.albevel.moe.api.model.result.RoomInfoResult;
import com.albevel.moe.api.model.result.UploadResult;
import com.albevel.moe.api.model.result.UserInfoListResult;
import com.albevel.moe.api.model.result.UserInfoResult;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

public interface AlbeVelAPI {

    /**
     * Signs in by phone number and password for the given device id; the parsed UserInfoResult
     * arrives through the callback.
     */
    @GET("/app20.php")
    void login(@Query("ac") String ac,
               @Query("md") String md,
               @Query("deviceid") String deviceid,
               @Query("phonenum") String phonenum,
               @Query("pwd") String pwd,
               Callback<UserInfoResult> callback);

    /**
     * Needs only the device id, unlike login, yet yields the same UserInfoResult type.
     */
    @GET("/app20.php")
    void quickUser(@Query("ac") String ac,
                   @Query("md") String md,
                   @Query("deviceid") String deviceid,
                   Callback<UserInfoResult> callback);

    /**
     * Sends a bindcode together with phone number, password and nickname for the device and
     * returns user data as a UserInfoResult.
     */
    @GET("/app20.php")
    void dobind(@Query("ac") String ac,
                @Query("md") String md,
                @Query("deviceid") String deviceid,
                @Query("phonenum") String phonenum,
                @Query("pwd") String pwd,
                @Query("nickname") String nickname,
                @Query("bindcode") String bindcode,
                Callback<UserInfoResult> callback);

    /**
     * Returns only a BaseResult, carrying no user data, for the given phone number and device.
     */
    @GET("/app20.php")
    void getBindCode(@Query("ac") String ac,
                     @Query("md") String md,
                     @Query("deviceid") String deviceid,
                     @Query("phonenum") String phonenum,
                     Callback<BaseResult> callback);

    @GET("/app20.php")
    void getConfigInfo(@Query("ac") String ac,
                       @Query("md") String md,
                       Callback<ConfigResult> callback);

    /**
     * userids is a single string, so several ids must already be joined by the caller in whatever
     * form the server expects.
     */
    @GET("/app20.php")
    void getUserInfoList(@Query("ac") String ac,
                         @Query("md") String md,
                         @Query("userids") String userids,
                         Callback<UserInfoListResult> callback);

    @GET("/app20.php")
    void getAllRoom(@Query("ac") String ac,
                    @Query("md") String md,
                    Callback<RoomInfoListResult> callback);

    @GET("/app20.php")
    void getAllServerGame(@Query("ac") String ac,
                          @Query("md") String md,
                          Callback<GameInfoListResult> callback);

    /**
     * This userid is an explicit argument, separate from the one the interceptor adds from the
     * login state.
     */
    @GET("/app20.php")
    void getMsgCount(@Query("ac") String ac,
                     @Query("md") String md,
                     @Query("userid") String userid,
                     Callback<MsgCountResult> callback);

    /**
     * Identifies the content by cntid, areatype and packid and returns a GameInfoResult.
     */
    @GET("/app20.php")
    void getDownloadUrl(@Query("ac") String ac,
                        @Query("md") String md,
                        @Query("cntid") String cntid,
                        @Query("areatype") String areatype,
                        @Query("packid") String packid,
                        @Query("userid") String userid,
                        Callback<GameInfoResult> callback);

    /**
     * playtime is sent as a String like every other argument, so converting the number is left to
     * the caller.
     */
    @GET("/app20.php")
    void uploadGameOnline(@Query("ac") String ac,
                          @Query("md") String md,
                          @Query("cntid") String cntid,
                          @Query("packid") String packid,
                          @Query("playtime") String playtime,
                          Callback<BaseResult> callback);


    /**
     * Links a social account, given by snsid and snstype with its nickname and headurl, to the
     * device, and returns a UserInfoResult like login.
     */
    @GET("/app20.php")
    void bindsns(@Query("ac") String ac,
                 @Query("md") String md,
                 @Query("deviceid") String deviceid,
                 @Query("snsid") String snsid,
                 @Query("nickname") String nickname,
                 @Query("headurl") String headurl,
                 @Query("snstype") String snstype,
                 Callback<UserInfoResult> callback);

    /**
     * Targets /app.php rather than the /app20.php path that every other endpoint here uses.
     */
    @GET("/app.php")
    void unbind(@Query("ac") String ac,
                @Query("md") String md,
                @Query("deviceid") String deviceid,
                @Query("userid") String userid,
                Callback<BaseResult> callback);

    @GET("/app20.php")
    void getFriends(@Query("ac") String ac,
                    @Query("md") String md,
                    Callback<FriendsResult> callback);

    /**
     * fdid selects the friend to act on, while ac and md choose the action itself.
     */
    @GET("/app20.php")
    void operationFriend(@Query("ac") String ac,
                         @Query("md") String md,
                         @Query("fdid") String fdid,
                         Callback<OperationResult> callback);

    /**
     * Multipart POST in which ac and md stay in the query string and the file travels as the
     * zzfile part; the interceptor's userid and ticket are added to the query as well.
     */
    @Multipart
    @POST("/app20.php")
    void uploadImage(
            @Query("ac") String ac,
            @Query("md") String md,
            @Part("zzfile") TypedFile zzfile,
            Callback<UploadResult> callback
    );

    /**
     * Same request as the callback overload, but returned as an Observable so the upload can be
     * combined with RxJava operators; Retrofit issues the request when it is subscribed.
     */
    @Multipart
    @POST("/app20.php")
    Observable<UploadResult> uploadImage(
            @Query("ac") String ac,
            @Query("md") String md,
            @Part("zzfile") TypedFile zzfile
    );

    /**
     * Fetches a single room chosen by packid and title.
     */
    @GET("/app20.php")
    void getRoom(@Query("ac") String ac,
                 @Query("md") String md,
                 @Query("packid") String packid,
                 @Query("title") String title,
                 Callback<RoomInfoResult> callback);

    @GET("/app20.php")
    void getSearchHotWords(@Query("ac") String ac,
                           @Query("md") String md,
                           Callback<HotwordResult> callback);

}
