package com.pelronor.xutils.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.pelronor.xutils.http.client.callback.FileDownloadHandler;
import com.pelronor.xutils.http.client.callback.RequestCallBackHandler;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the bundled xUtils library: one request, run off the UI thread by Apache
 * HttpClient, its answer handed to the callback on the UI thread. A download (target not null)
 * is written by the app's FileDownloadHandler, resumed with a Range header when asked.
 */
public class HttpHandler<T> implements Runnable, RequestCallBackHandler {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Answers of GET requests: url -> {expiry time, body}. */
    private static final Map<String, Object[]> GET_CACHE = new ConcurrentHashMap<String, Object[]>();

    private final HttpRequestBase request;
    private final RequestCallBack<T> callBack;
    private final Context context;
    private final int timeout;
    private final String target;
    private final boolean autoResume;
    private volatile boolean cancelled;
    private final long cacheExpiry;
    private ProgressDialog dialog;

    public HttpHandler(HttpRequestBase request, int timeout, long cacheExpiry, String target,
                       boolean autoResume, RequestCallBack<T> callBack, Context context) {
        this.request = request;
        this.timeout = timeout;
        this.cacheExpiry = cacheExpiry;
        this.target = target;
        this.autoResume = autoResume;
        this.callBack = callBack;
        this.context = context;
    }

    /** A GET answer still fresh for this url, or null. */
    public static String cached(String url) {
        Object[] entry = GET_CACHE.get(url);
        return entry != null && (Long) entry[0] > System.currentTimeMillis() ? (String) entry[1] : null;
    }

    /** Called on the UI thread: onStart, the loading dialog, then the request in the background. */
    public HttpHandler<T> send() {
        LoadingParams loading = callBack == null ? null : callBack.onStart();
        if (loading != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(loading.getText());
            dialog.setCancelable(loading.isCancelable());
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    cancel();
                }
            });
            dialog.show();
        }
        EXECUTOR.execute(this);
        return this;
    }

    public void cancel() {
        cancelled = true;
        request.abort();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout)
                .setSocketTimeout(timeout).build();
        // plain http only (the app's URLs are http): Android's own org.apache.http.conn.ssl
        // classes stand in the way of HttpClient's TLS set-up
        BasicHttpClientConnectionManager connections = new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        // Only the http scheme is registered, so an https url fails here. The HttpClient that
        // xUtils sets up also registers https.
        try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(connections)
                .setDefaultRequestConfig(config).build()) {
            File file = target == null ? null : new File(target);
            boolean resume = autoResume && file != null && file.length() > 0;
            if (resume) {
                request.setHeader("Range", "bytes=" + file.length() + "-");
            }
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (file != null && resume && status == 416) {
                // the file is already whole
                EntityUtils.consume(response.getEntity());
                deliver(file, null, null);
            } else if (status >= 300) {
                EntityUtils.consume(response.getEntity());
                deliver(null, null, status + " " + response.getStatusLine().getReasonPhrase());
            } else if (file != null) {
                deliver(new FileDownloadHandler().handleEntity(response.getEntity(), this, target,
                        resume && status == 206), null, null);
            } else {
                String body = response.getEntity() == null ? ""
                        : EntityUtils.toString(response.getEntity(), "UTF-8");
                if (cacheExpiry > 0) {
                    // Entries are never evicted here and the map has no size limit. xUtils keeps
                    // GET answers in a size-limited LRU memory cache.
                    GET_CACHE.put(request.getURI().toString(),
                            new Object[]{System.currentTimeMillis() + cacheExpiry, body});
                }
                deliver(body, null, null);
            }
        } catch (Throwable e) {
            deliver(null, e, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /** Hands a result (error null) or a failure to the callback on the UI thread. */
    @SuppressWarnings("unchecked")
    void deliver(final Object result, final Throwable error, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (cancelled || callBack == null) {
                    return;
                }
                if (msg == null) {
                    callBack.onSuccess((T) result);
                } else {
                    callBack.onFailure(error == null ? new Exception(msg) : error, msg);
                }
            }
        });
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        cancel();
    }

    @Override
    public boolean updateProgress(final long total, final long current, boolean forceUpdateUI) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callBack != null) {
                    callBack.onLoading(total, current);
                }
            }
        });
        return !cancelled;
    }
}
