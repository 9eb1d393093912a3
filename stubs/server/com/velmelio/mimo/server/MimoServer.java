/*
 * Replacement for the app's own server (not the real one, which can't be had): a small working server on the JDK's
 * HttpServer, state in memory. It answers the app's POST requests (url-encoded form fields, or multipart with files)
 * with JSON carrying exactly the field names the app reads. Each area of the app registers its endpoints from its
 * own class (AccountApi, ...), which do the real work from their inputs.
 * Start it on its own (after mvn -q test-compile): mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.velmelio.mimo.server.MimoServer [-Dexec.args=PORT]
 * and point a run of the app at it with -Dmimo.server=http://127.0.0.1:PORT/
 */
package com.velmelio.mimo.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class MimoServer {

    /** One endpoint: returns a JSON-able object (Map, List, String as raw body) or byte[] for a download. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** A POST request's form fields and uploaded files. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        /** Headers to send back, e.g. Set-Cookie. */
        public final Map<String, String> responseHeaders = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private static MimoServer shared;

    private final HttpServer http;
    // Concurrent: endpoints may register downloads (WorkApi.put) while requests are served.
    private final Map<String, Endpoint> routes = new java.util.concurrent.ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    public final Store store = new Store();
    public final AccountApi account = new AccountApi(this);
    public final AddressApi address = new AddressApi(this);
    public final WorkApi works = new WorkApi(this);
    /** After works: its UpdateXmlText passes the books' requests on to WorkApi's. */
    public final PrintApi print = new PrintApi(this);
    public final OrderApi orders = new OrderApi(this);
    public final PendantApi pendants = new PendantApi(this);

    public MimoServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** The server the tests share: started once per JVM on a free port, and the app pointed at it (mimo.server). */
    public static synchronized MimoServer shared() {
        if (shared == null) {
            try {
                shared = new MimoServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("mimo.server", shared.url());
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers an endpoint under a path relative to the server's root, e.g. "WebApi/UserInfo/Login". */
    public void on(String path, Endpoint endpoint) {
        routes.put("/" + path, endpoint);
    }

    /** The endpoint registered under path (as for on), or null. */
    public Endpoint endpoint(String path) {
        return routes.get("/" + path);
    }

    /** The usual answer: Success, Msg and Data, all present even on failure. */
    public static Map<String, Object> answer(boolean success, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Success", success);
        m.put("Msg", msg);
        m.put("Data", data);
        return m;
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        Request request = new Request(exchange.getRequestURI().getPath());
        try {
            Endpoint endpoint = routes.get(request.path);
            if (endpoint == null) {
                status = 404;
                body = ("no endpoint " + request.path).getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
                readQuery(exchange.getRequestURI().getRawQuery(), request.params);
                readBody(exchange, request);
                Object result = endpoint.handle(request);
                if (result instanceof byte[]) {
                    body = (byte[]) result;
                    type = "application/octet-stream";
                } else if (result instanceof String) {
                    body = ((String) result).getBytes(StandardCharsets.UTF_8);
                } else {
                    body = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        request.responseHeaders.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void readBody(HttpExchange exchange, Request request) throws IOException {
        byte[] data = readAll(exchange.getRequestBody());
        String contentType = request.headers.getOrDefault("content-type", "");
        if (contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
            readMultipart(data, boundary, request);
        } else {
            readQuery(new String(data, StandardCharsets.UTF_8), request.params);
        }
    }

    private static void readMultipart(byte[] data, String boundary, Request request) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                request.files.put(name, bytes);
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        MimoServer server = new MimoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("MIMO replacement server: run the app with -Dmimo.server=" + server.url());
    }
}
