package com.pelronor.xutils;

import android.content.Context;

import com.pelronor.xutils.http.HttpHandler;
import com.pelronor.xutils.http.RequestCallBack;
import com.pelronor.xutils.http.client.HttpRequest;
import com.pelronor.xutils.http.client.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

import java.io.File;

/**
 * Stand-in for the bundled xUtils library: sends requests and downloads files through
 * HttpHandler. Query-string parameters go on the URL, file parameters in a multipart body.
 */
public class HttpUtils {
    private int timeout = 15000;
    private long currRequestExpiry = 60000;

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /** How long the answer of a GET is served again from memory, in ms. */
    public HttpUtils configCurrRequestExpiry(long currRequestExpiry) {
        this.currRequestExpiry = currRequestExpiry;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack, Context context) {
        return send(method, url, params, null, callBack, context);
    }

    @SuppressWarnings("unchecked")
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   String contentType, RequestCallBack<T> callBack, Context context) {
        HttpRequestBase request = build(method, url, params);
        if (contentType != null) {
            request.setHeader("Content-Type", contentType);
        }
        boolean get = method == HttpRequest.HttpMethod.GET;
        String cached = get ? HttpHandler.cached(request.getURI().toString()) : null;
        // A fresh cached GET answer reaches onSuccess at once, on the calling thread, and the
        // method returns null. onStart is never called and no loading dialog opens. In xUtils the
        // cache hit still goes through an HttpHandler, which calls onStart and is returned.
        if (cached != null && callBack != null) {
            callBack.onSuccess((T) cached);
            return null;
        }
        return new HttpHandler<T>(request, timeout, get ? currRequestExpiry : 0, null, false,
                callBack, context).send();
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack,
                                      Context context) {
        return download(url, null, target, false, callBack, context);
    }

    public HttpHandler<File> download(String url, RequestParams params, String target,
                                      boolean autoResume, RequestCallBack<File> callBack, Context context) {
        return new HttpHandler<File>(build(HttpRequest.HttpMethod.GET, url, params), timeout, 0,
                target, autoResume, callBack, context).send();
    }

    private static HttpRequestBase build(HttpRequest.HttpMethod method, String url, RequestParams params) {
        String full = params == null ? url : params.appendTo(url);
        if (method == HttpRequest.HttpMethod.GET) {
            return new HttpGet(full);
        }
        HttpPost post = new HttpPost(full);
        HttpEntity entity = params == null ? null : params.getEntity();
        if (entity != null) {
            post.setEntity(entity);
        }
        return post;
    }
}
