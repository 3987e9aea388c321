package com.pelronor.xutils.http.client;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the bundled xUtils library: query-string parameters go on the URL, whatever the
 * method; file parameters make a multipart body.
 */
public class RequestParams {
    private final Map<String, String> queryParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /** The url with the query-string parameters appended, UTF-8 encoded. */
    public String appendTo(String url) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> e : queryParams.entrySet()) {
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The multipart body of the file parameters (UTF-8 file names), or null when there are none. */
    public HttpEntity getEntity() {
        if (fileParams.isEmpty()) {
            return null;
        }
        // The body is built with Apache's MultipartEntityBuilder, so no upload progress reaches
        // onLoading. xUtils' own MultipartEntity reports upload progress.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.RFC6532);
        for (Map.Entry<String, File> e : fileParams.entrySet()) {
            builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.APPLICATION_OCTET_STREAM,
                    e.getValue().getName());
        }
        return builder.build();
    }
}
