package com.pelronor.xutils.http;

/**
 * Stand-in for the bundled xUtils library: the answer of one SOAP call (WebServiceHandle). Both
 * methods are called on the UI thread.
 */
public abstract class WebServiceCallBack<T> {

    /** result: the text of a single return value, a SoapObject when it has parts, else a List. */
    public abstract void onSuccess(T result);

    /** msg is readable text: the server's fault, the HTTP status or the connection's error. */
    public abstract void onFailure(Throwable error, String msg);
}
