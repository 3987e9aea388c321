package com.pelronor.xutils.http;

/**
 * Stand-in for the bundled xUtils library: what the loading dialog shows while a request runs.
 * A callback's onStart returns one of these, or null for no dialog.
 */
public class LoadingParams {
    private String text = "";
    private boolean cancelable = true;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
