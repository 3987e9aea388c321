package oaserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.MultipartStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the OA server the app talks to (it can't be had): an HTTP server on loopback
 * answering {root}/YHOAMobileAction!{method}.do from a Store seeded from oa-store.json. Each
 * group of methods registers itself here; every answer is computed from the store and what the
 * app sent. Run alone with main([port]), or in-process with new OaServer(0).
 */
public class OaServer {

    /** One call of a method: its query-string parameters and the files of a multipart body. */
    public static final class Call {
        private static final int PAGE = 30;
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
        public final Map<String, String> headers = new HashMap<String, String>();
        /** The body of a request that is not multipart (a SOAP envelope). */
        public byte[] body;

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The page of rows, PAGE a page, that currPage asks for (from 1; 1 when it is no number). */
        public <T> List<T> page(List<T> rows) {
            int page = param("currPage").matches("[1-9]\\d*") ? Integer.parseInt(param("currPage")) : 1;
            return rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE));
        }
    }

    public static final class Upload {
        public final String fileName;
        public final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** Answers a call: a String (JSON, or HTML when it starts with '<') or byte[] (a file). */
    public interface Method {
        Object answer(Call call) throws Exception;
    }

    private static final Pattern ACTION = Pattern.compile("YHOAMobileAction!(\\w+)\\.do$");

    public final Store store;
    private final HttpServer http;
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private final Map<String, Method> pages = new LinkedHashMap<String, Method>();

    public OaServer(int port) throws IOException {
        store = Store.seeded();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        Login.register(this);
        PushBindings.register(this);
        MyItems.register(this);
        Messages.register(this);
        PersonCenter.register(this);
        Soap.register(this);
        Approvals.register(this);
        Contacts.register(this);
        Schedules.register(this);
        Waitings.register(this);
        Documents.register(this);
        Drafts.register(this);
        http.start();
    }

    /** The {responseCode, responseMsg} envelope most methods answer in. */
    static JsonObject answer(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", code);
        answer.addProperty("responseMsg", msg);
        return answer;
    }

    public void method(String name, Method method) {
        methods.put(name, method);
    }

    /** The method registered under name, or null. */
    public Method method(String name) {
        return methods.get(name);
    }

    /** A handler for every request whose path starts with prefix (pages outside the action). */
    public void page(String prefix, Method method) {
        pages.put(prefix, method);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher m = ACTION.matcher(path);
            Method method = m.find() ? methods.get(m.group(1)) : null;
            for (Map.Entry<String, Method> e : pages.entrySet()) {
                if (method == null && path.startsWith(e.getKey())) {
                    method = e.getValue();
                }
            }
            if (method == null) {
                send(exchange, 404, "no such method: " + path);
                return;
            }
            Call call = new Call();
            parseQuery(exchange.getRequestURI().getRawQuery(), call.params);
            for (String h : new String[]{"Range", "Content-Type", "Host"}) {
                if (exchange.getRequestHeaders().getFirst(h) != null) {
                    call.headers.put(h, exchange.getRequestHeaders().getFirst(h));
                }
            }
            parseMultipart(call, exchange.getRequestBody());
            call.body = exchange.getRequestBody().readAllBytes();
            Object answer = method.answer(call);
            if (answer instanceof byte[]) {
                sendFile(exchange, (byte[]) answer, call.headers.get("Range"));
            } else {
                send(exchange, 200, String.valueOf(answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Call call, InputStream body) throws IOException {
        String type = call.headers.get("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        MultipartStream parts = new MultipartStream(body,
                type.substring(b + 9).replace("\"", "").getBytes(StandardCharsets.ISO_8859_1), 4096, null);
        parts.setHeaderEncoding("UTF-8");
        boolean next = parts.skipPreamble();
        while (next) {
            String headers = parts.readHeaders();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            parts.readBodyData(data);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                call.files.put(name, new Upload(fileName, data.toByteArray()));
            } else if (name != null) {
                call.params.put(name, data.toString(StandardCharsets.UTF_8));
            }
            next = parts.readBoundary();
        }
    }

    private static String headerValue(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (text.startsWith("<") ? "text/html" : "application/json") + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A file, or its tail from a "bytes=N-" Range (206; 416 when nothing is left). */
    private static void sendFile(HttpExchange exchange, byte[] data, String range) throws IOException {
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= data.length) {
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = data.length - from;
        exchange.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, from, length);
        }
    }

    public static void main(String[] args) throws IOException {
        OaServer server = new OaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("OA server stand-in on http://127.0.0.1:" + server.port() + "/yhoaMobile");
    }
}
