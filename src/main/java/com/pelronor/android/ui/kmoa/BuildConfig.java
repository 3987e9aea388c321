package com.pelronor.android.ui.kmoa;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
