package com.pelronor.xutils.http.client.multipart;

/**
 * Stand-in for the bundled xUtils library, as far as the app's ContentBody names it; the
 * multipart bodies the app sends are built in RequestParams.
 */
public class MultipartEntity {

    /** The progress state a ContentBody is handed before it is written. */
    public static class CallBackInfo {
    }
}
