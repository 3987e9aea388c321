/*
 * Single-method callback that maps an HttpResponse to the HttpRequestBase to send next for the
 * download.
 */
package com.pelronor.xutils.http.client.callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 载获取直接下载链接的接口
 */
public interface DownloadRedirectHandler {
    HttpRequestBase getDirectRequest(HttpResponse response);
}
