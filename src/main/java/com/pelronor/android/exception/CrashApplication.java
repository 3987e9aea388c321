package com.pelronor.android.exception;

import android.app.Activity;

import com.baidu.frontia.FrontiaApplication;

import java.util.LinkedList;
import java.util.List;

public class CrashApplication extends FrontiaApplication {
    private List<Activity> mList = new LinkedList<Activity>();
    private static CrashApplication instance;
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances; every later call
     * returns the same object.
     */
    public synchronized static CrashApplication getInstance() {
        if (null == instance) {
            instance = new CrashApplication();
        }
        return instance;
    }
    public void addActivity(Activity activity) {
    }
    public void exit() {
    }
}
