/*
 * Progress listener; FileDownloadHandler stops downloading once updateProgress returns false.
 */
package com.pelronor.xutils.http.client.callback;

public interface RequestCallBackHandler {
    void start();
    void stop();
    boolean updateProgress(long total, long current, boolean forceUpdateUI);
}
