/*
 * Writes the envelope by hand from the SoapObject's properties and reads the answer with the
 * platform DOM parser, so no ksoap2 transport or serialization envelope is involved; the first
 * element inside the answer's Body decides between a fault, an HTTP failure and return values.
 */
package com.pelronor.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the bundled xUtils library: one SOAP 1.1 call, run off the UI thread. The method
 * and its parameters go out as an envelope POSTed to endPoint; the answer's return values, or
 * the failure, reach the callback on the UI thread. dotNet puts the parameters in the namespace
 * and sends it with the method as SOAPAction; verify false accepts any certificate of an https
 * endPoint; timeout (ms) bounds the connection and the wait for the answer.
 */
public class WebServiceHandle<T> implements Runnable {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String nameSpace;
    private final String endPoint;
    private final boolean verify;
    private final boolean dotNet;
    private final int timeout;
    private final WebServiceCallBack<T> callBack;
    private SoapObject request;

    public WebServiceHandle(String nameSpace, String endPoint, boolean verify, boolean dotNet,
                            int timeout, WebServiceCallBack<T> callBack) {
        this.nameSpace = nameSpace;
        this.endPoint = endPoint;
        this.verify = verify;
        this.dotNet = dotNet;
        this.timeout = timeout;
        this.callBack = callBack;
    }

    /** Sends the call in the background; params keep their order in the envelope. */
    public WebServiceHandle<T> execute(String methodName, LinkedHashMap<String, Object> params) {
        request = new SoapObject(nameSpace, methodName);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                request.addProperty(e.getKey(), e.getValue());
            }
        }
        EXECUTOR.execute(this);
        return this;
    }

    @Override
    public void run() {
        try {
            String tag = (dotNet ? "" : "n0:") + request.getName();
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body><")
                    .append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                    .append(request.getNamespace()).append("\">");
            write(xml, request);
            xml.append("</").append(tag).append("></v:Body></v:Envelope>");

            HttpURLConnection http = (HttpURLConnection) new URL(endPoint).openConnection();
            if (!verify && http instanceof HttpsURLConnection) {
                acceptAnyCertificate((HttpsURLConnection) http);
            }
            http.setConnectTimeout(timeout);
            http.setReadTimeout(timeout);
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            http.setRequestProperty("SOAPAction", dotNet ? nameSpace + request.getName() : "");
            try (OutputStream out = http.getOutputStream()) {
                out.write(xml.toString().getBytes("UTF-8"));
            }
            int status = http.getResponseCode();
            Element answer = null;
            try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                // Envelope > Body > the method's response or a Fault
                answer = children(children(factory.newDocumentBuilder().parse(in)
                        .getDocumentElement()).get(0)).get(0);
            } catch (Exception e) {
                if (status < 300) {
                    throw e;
                }
            }
            if (answer != null && "Fault".equals(answer.getLocalName())) {
                Node fault = answer.getElementsByTagName("faultstring").item(0);
                deliver(null, fault == null ? "Fault" : fault.getTextContent());
            } else if (status >= 300) {
                deliver(null, status + " " + http.getResponseMessage());
            } else {
                List<Object> values = new ArrayList<Object>();
                for (Element e : children(answer)) {
                    values.add(value(e));
                }
                deliver(values.size() == 1 ? values.get(0) : values, null);
            }
        } catch (Throwable e) {
            deliver(e, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /** The parts of object as elements, plain values as escaped text. */
    private static void write(StringBuilder xml, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            Object value = object.getProperty(i);
            xml.append('<').append(object.getPropertyName(i)).append('>');
            if (value instanceof SoapObject) {
                write(xml, (SoapObject) value);
            } else if (value != null) {
                xml.append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                        .replace(">", "&gt;"));
            }
            xml.append("</").append(object.getPropertyName(i)).append('>');
        }
    }

    /** A return value: the text of an element without parts, else a SoapObject of them. */
    private static Object value(Element element) {
        List<Element> parts = children(element);
        if (parts.isEmpty()) {
            return element.getTextContent();
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element part : parts) {
            object.addProperty(part.getLocalName(), value(part));
        }
        return object;
    }

    private static List<Element> children(Element element) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static void acceptAnyCertificate(HttpsURLConnection https) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        https.setSSLSocketFactory(ssl.getSocketFactory());
        https.setHostnameVerifier(new HostnameVerifier() {
            public boolean verify(String host, SSLSession session) {
                return true;
            }
        });
    }

    /** Hands the result (msg null) or the failure (result the error) on to the UI thread. */
    @SuppressWarnings("unchecked")
    private void deliver(final Object result, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                } else if (msg == null) {
                    callBack.onSuccess((T) result);
                } else {
                    callBack.onFailure(result instanceof Throwable ? (Throwable) result
                            : new Exception(msg), msg);
                }
            }
        });
    }
}
