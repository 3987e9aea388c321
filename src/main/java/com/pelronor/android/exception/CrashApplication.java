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
        instance = this;
    }

    /**
     * The running application, kept by onCreate. Before onCreate one is created here;
     * synchronized, so concurrent first calls cannot create two instances.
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
