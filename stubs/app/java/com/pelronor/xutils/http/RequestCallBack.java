package com.pelronor.xutils.http;

/**
 * Stand-in for the bundled xUtils library: the answer of one request. Every method is called on
 * the UI thread.
 */
public abstract class RequestCallBack<T> {

    /** Before the request goes out; the returned params open a loading dialog, null opens none. */
    public LoadingParams onStart() {
        return null;
    }

    /** Progress of a download, in bytes. */
    public void onLoading(long total, long current) {
    }

    public abstract void onSuccess(T result);

    /** msg is readable text that the screens show as it is. */
    public abstract void onFailure(Throwable error, String msg);
}
