package com.pelronor.xutils;

import android.content.Context;

/**
 * Stand-in for the bundled xUtils library: the image loader BitmapHelper holds; the app loads no
 * image through it.
 */
public class BitmapUtils {
    private final Context context;

    private BitmapUtils(Context context) {
        this.context = context;
    }

    public static BitmapUtils create(Context context) {
        return new BitmapUtils(context.getApplicationContext());
    }
}
