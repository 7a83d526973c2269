/* Stands in for the app's backend (not available): routes each request by Host header and path to a handler. */
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every handler runs under one lock, so the areas keep their state in plain collections. A path
 * nobody registered answers 404 and is logged to stderr and to {@link #unknown()}, so tests see
 * what the stand-in does not serve yet.
 */
public final class Dispatcher implements HttpHandler {

    /** A handler for one host + path. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private final Object lock;
    private final Map<String, Route> routes = new HashMap<>();
    /** Path -> its one handler, or null when several hosts serve the same path. */
    private final Map<String, Route> byPath = new HashMap<>();
    private final List<Request> seen = new ArrayList<>();
    private final List<Request> unknown = new ArrayList<>();

    /** lock: held while a handler runs; the areas take the same lock in their calls for tests. */
    public Dispatcher(Object lock) {
        this.lock = lock;
    }

    /** Registers the handler of a path on a host (the host name as the app writes it). */
    public void on(String host, String path, Route route) {
        String key = host.toLowerCase(Locale.ROOT) + path;
        if (routes.put(key, route) != null) {
            throw new IllegalStateException("path registered twice: " + key);
        }
        byPath.put(path, byPath.containsKey(path) ? null : route);
    }

    public List<Request> requests() {
        synchronized (lock) {
            return new ArrayList<>(seen);
        }
    }

    public List<Request> unknown() {
        synchronized (lock) {
            return new ArrayList<>(unknown);
        }
    }

    public void clearLog() {
        synchronized (lock) {
            seen.clear();
            unknown.clear();
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Reply reply;
            Request request = null;
            try {
                request = parse(ex);
                reply = dispatch(request);
            } catch (Exception e) {
                System.err.println("[stub-server] 500 " + (request != null ? request : ex.getRequestURI()) + " : " + e);
                e.printStackTrace();
                reply = Reply.json(500, Json.obj("status", 500, "msg", String.valueOf(e)));
            }
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", reply.contentType);
            // pages the app loads from file:///android_asset (origin null) read the answers too
            h.set("Access-Control-Allow-Origin", "*");
            for (Map.Entry<String, String> e : reply.headers.entrySet()) {
                h.add(e.getKey(), e.getValue());
            }
            boolean noBody = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.code, noBody ? -1 : reply.body.length);
            if (!noBody) {
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(Request request) throws Exception {
        synchronized (lock) {
            seen.add(request);
            Route route = routes.get(request.host + request.path);
            if (route == null) {
                // loopj's shared client shares one HttpContext, so a request made while another is
                // under way can carry that one's Host header: a path only one host serves is still found.
                route = byPath.get(request.path);
            }
            if (route == null) {
                unknown.add(request);
                System.err.println("[stub-server] 404 not served: " + request);
                return Reply.json(404, Json.obj("status", 404, "msg", "not served by the stand-in: " + request.path));
            }
            try {
                return route.handle(request);
            } catch (Reply.Unauthorized e) {
                System.err.println("[stub-server] 401 " + request);
                // -3: the session is gone (AnswerFragment.requestMediaFail reads it with the 401)
                return Reply.json(401, Json.obj("status", -3, "msg", e.getMessage()));
            }
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "";
        }
        host = host.toLowerCase(Locale.ROOT);
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Request.Upload> files = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), params);
        String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.ISO_8859_1), params);
        } else if (lower.startsWith("multipart/form-data")) {
            decodeMultipart(body, boundary(type), params, files);
        }
        String scheme = ex instanceof HttpsExchange ? "https" : "http";
        return new Request(ex.getRequestMethod(), scheme, host, ex.getRequestURI().getPath(),
                headers, params, files, body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** name=value&... with %-escapes in UTF-8 (loopj's RequestParams encodes in UTF-8). */
    private static void decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(name, value);
            }
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    /** Splits a multipart body at "--boundary" lines; text fields go to params, files to files. */
    private static void decodeMultipart(byte[] body, String boundary, Map<String, String> params,
                                        Map<String, Request.Upload> files) {
        if (boundary.isEmpty()) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                return;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next boundary
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerAttr(head, "name");
            String filename = headerAttr(head, "filename");
            String type = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    files.put(name, new Request.Upload(name, filename, type, data));
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        String key = " " + attr + "=\"";
        int i = head.indexOf(key);
        if (i < 0) {
            key = ";" + attr + "=\"";
            i = head.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int end = head.indexOf('"', i + key.length());
        return end < 0 ? null : head.substring(i + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
