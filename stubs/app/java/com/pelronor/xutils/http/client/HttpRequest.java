package com.pelronor.xutils.http.client;

/**
 * Stand-in for the bundled xUtils library: the HTTP methods a request can take.
 */
public class HttpRequest {
    public enum HttpMethod {
        /**
         * Only GET and POST exist here. xUtils also lists PUT, DELETE, HEAD, OPTIONS and other
         * methods.
         */
        GET, POST
    }
}
