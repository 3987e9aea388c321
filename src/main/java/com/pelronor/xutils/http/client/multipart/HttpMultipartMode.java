package com.pelronor.xutils.http.client.multipart;

/**
 * How the multipart body should be rendered.
  */
public enum HttpMultipartMode {

    /** Equivalent to RFC 822/2045. Content transfer encodings are explicitly provided for binary data. */
    STRICT,

    /**
     * Legacy browser emulation mode. A best effort is made to mimic multipart handling by various legacy user agents
     * when posting multipart data. This is especially helpful for posting binary data with a non ASCII based filename
     * where non-RFC compliant browsers may +actually+ use UTF-8. Default charset is used.
     */
    BROWSER_COMPATIBLE
}
