/*
 * Sends one online report when this broadcast arrives, using the "cntid" and "packid" extras and
 * the same fixed arguments as UploadTimeTask. The response and any error are ignored.
 */
package com.albevel.moe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.result.BaseResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadOnlineRecevier extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra returns null for a missing extra, and that null is passed to the API call
        // unchanged.
        String cntid = intent.getStringExtra("cntid");
        String packid = intent.getStringExtra("packid");
        ApiManager.getAlbeVelAPI().uploadGameOnline("native_user", "gameonlie", cntid, packid,"1",
                new Callback<BaseResult>() {
                    @Override
                    public void success(BaseResult baseResult, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }
}
