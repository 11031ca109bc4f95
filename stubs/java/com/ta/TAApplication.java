package com.ta;

import android.app.Application;

/**
 * Stand-in for ThinkAndroid's TAApplication: an Application that any class can reach statically.
 */
public class TAApplication extends Application {

    private static TAApplication application;

    public static TAApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        application = this;
        super.onCreate();
    }
}
