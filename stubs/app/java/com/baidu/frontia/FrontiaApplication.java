package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for the push SDK's application class, which the app's CrashApplication extends. The
 * SDK itself can't be had; this one only starts the application.
 */
public class FrontiaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
