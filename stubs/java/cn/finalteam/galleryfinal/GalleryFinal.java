package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

/**
 * Stand-in for GalleryFinal's entry point (cn.finalteam.galleryfinal.GalleryFinal): keeps the core
 * config given to init and opens the picker, which hands its choice to the caller's callback.
 */
public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private static CoreConfig mCoreConfig;
    private static FunctionConfig mFunctionConfig;
    private static OnHanlderResultCallback mCallback;
    private static int mRequestCode;

    public static void init(CoreConfig config) {
        mCoreConfig = config;
    }

    public static CoreConfig getCoreConfig() {
        return mCoreConfig;
    }

    /**
     * Opens the picker over the device's pictures; a confirmed choice reaches callback.
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (mCoreConfig == null) {
            callback.onHanlderFailure(requestCode, "请先调用GalleryFinal.init");
            return;
        }
        mFunctionConfig = config;
        mCallback = callback;
        mRequestCode = requestCode;
        Context context = mCoreConfig.getContext();
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static FunctionConfig getFunctionConfig() {
        return mFunctionConfig;
    }

    static void deliver(List<PhotoInfo> resultList) {
        if (mCallback != null) {
            mCallback.onHanlderSuccess(mRequestCode, resultList);
        }
    }
}
