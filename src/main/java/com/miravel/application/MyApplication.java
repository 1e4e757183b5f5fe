/*
 * Application class that adds nothing to the default start-up.
 */
package com.miravel.application;

import android.app.Application;

import com.miravel.utils.CrashHandler;

public class MyApplication extends Application {

    private CrashHandler mCrashHandler;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
