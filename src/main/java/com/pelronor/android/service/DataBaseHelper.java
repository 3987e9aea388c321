/*
 * Gives one shared DbUtils database handle, opened with the database name and debug setting read
 * from yh.properties. Either getInstance overload creates the helper on the first call; every
 * later call returns that same helper and ignores the context it is given.
 */
package com.pelronor.android.service;

import android.app.Activity;
import android.content.Context;

import com.pelronor.android.util.Utils;
import com.pelronor.xutils.DbUtils;

public class DataBaseHelper {
    private static DataBaseHelper instance;
    public DbUtils db = null;

    private DataBaseHelper() {
    }
    private DataBaseHelper(Activity activity) {
        String isDebug = Utils.readProperties(activity, "yh.properties",
                "isDebug");
        String dbName = Utils.readProperties(activity, "yh.properties", "dbName");
        // Debug mode is chosen only when isDebug is exactly "true"; null, empty, "TRUE" or any
        // other value takes the non-debug create.
        if (null != isDebug && !"".equals(isDebug) && "true".equals(isDebug)) {
            db = DbUtils.create(activity, dbName, true, false);
        } else {
            db = DbUtils.create(activity, dbName, false, false);
        }
    }
    /**
     * Same steps as the Activity constructor, for callers that hold only a Context.
     */
    private DataBaseHelper(Context context) {
        String isDebug = Utils.readProperties(context, "yh.properties",
                "isDebug");
        String dbName = Utils.readProperties(context, "yh.properties", "dbName");
        if (null != isDebug && !"".equals(isDebug) && "true".equals(isDebug)) {
            db = DbUtils.create(context, dbName, true, false);
        } else {
            db = DbUtils.create(context, dbName, false, false);
        }
    }
    /**
     * Both overloads share one instance field, so whichever runs first fixes the database name and
     * debug mode.
     */
    public static DataBaseHelper getInstance(Activity activity) {
        if (null == instance) {
            instance = new DataBaseHelper(activity);
        }
        return instance;
    }
    public static DataBaseHelper getInstance(Context context) {
        if (null == instance) {
            instance = new DataBaseHelper(context);
        }
        return instance;
    }
}
