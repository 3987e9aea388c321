package com.pelronor.xutils;

import android.app.Activity;

/**
 * Stand-in for the bundled xUtils library. inject fills the fields an activity marks for view
 * injection; the app marks none (its screens look their views up in findViews), so there is
 * nothing to fill.
 */
public class ViewUtils {
    /**
     * The body is empty here, unlike xUtils, whose inject fills the activity's fields marked for
     * view injection.
     */
    public static void inject(Activity activity) {
    }
}
