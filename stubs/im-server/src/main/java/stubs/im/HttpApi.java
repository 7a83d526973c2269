/* Stands in for the IM server (not available): its HTTP side on the IM HTTP host — IM tokens, media upload and download, push device tokens. */
package stubs.im;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers JSON {status, msg, result} (status 0 = success) under /im/:
 * <pre>
 * POST im/token          form uid, token (the app login token), device_id -&gt; result.token
 * POST im/upload         query uid, token (IM token), name; body = the file -&gt; result.url
 * GET  im/media/{id}     the uploaded bytes
 * POST im/device/bind    form uid, token, xm_token, hw_token, push_key, push_secret
 * POST im/device/unbind  same fields; im/device/delete likewise -&gt; result.bound (tokens left)
 * </pre>
 * The app login token is only required to be present: this stand-in has no access to the web
 * API's logins.
 */
final class HttpApi implements HttpHandler {

    private static final int MAX_UPLOAD = 64 * 1024 * 1024;

    private final Store store;

    HttpApi(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("/im/media/")) {
                media(exchange, path.substring("/im/media/".length()));
            } else if (!"POST".equals(method)) {
                answer(exchange, 405, 1, "method not allowed", null);
            } else if (path.equals("/im/token")) {
                token(exchange);
            } else if (path.equals("/im/upload")) {
                upload(exchange);
            } else if (path.equals("/im/device/bind")) {
                device(exchange, true);
            } else if (path.equals("/im/device/unbind") || path.equals("/im/device/delete")) {
                device(exchange, false);
            } else {
                answer(exchange, 404, 1, "no such path", null);
            }
        } finally {
            exchange.close();
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(body(exchange), "UTF-8"));
        String uid = value(form, "uid");
        String loginToken = value(form, "token");
        if (uid.isEmpty() || loginToken.isEmpty()) {
            answer(exchange, 200, 1, "uid and token are required", null);
            return;
        }
        if (uid.length() > Wire.ID_LENGTH) {
            answer(exchange, 200, 1, "uid longer than " + Wire.ID_LENGTH, null);
            return;
        }
        String token = store.issueToken(uid, value(form, "device_id"));
        answer(exchange, 200, 0, "", "{\"uid\":" + quote(uid) + ",\"token\":" + quote(token) + "}");
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (store.checkToken(value(query, "token"), value(query, "uid")) == null) {
            answer(exchange, 200, 1, "IM token rejected", null);
            return;
        }
        byte[] bytes = body(exchange);
        if (bytes.length == 0) {
            answer(exchange, 200, 1, "empty upload", null);
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String id = store.putMedia(bytes, type != null ? type : "application/octet-stream");
        String host = exchange.getRequestHeaders().getFirst("Host");
        String scheme = exchange.getHttpContext().getServer() instanceof HttpsServer ? "https" : "http";
        String url = scheme + "://" + host + "/im/media/" + id;
        answer(exchange, 200, 0, "", "{\"url\":" + quote(url) + ",\"size\":" + bytes.length + "}");
    }

    private void media(HttpExchange exchange, String id) throws IOException {
        Store.Media m = store.media(id);
        if (m == null) {
            answer(exchange, 404, 1, "no such media", null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", m.contentType);
        exchange.sendResponseHeaders(200, m.bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(m.bytes);
        out.close();
    }

    private void device(HttpExchange exchange, boolean bind) throws IOException {
        Map<String, String> form = parse(new String(body(exchange), "UTF-8"));
        String uid = value(form, "uid");
        if (store.checkToken(value(form, "token"), uid) == null) {
            answer(exchange, 200, 1, "IM token rejected", null);
            return;
        }
        List<String> values = new ArrayList<>();
        if (!value(form, "xm_token").isEmpty()) {
            values.add("xm:" + value(form, "xm_token"));
        }
        if (!value(form, "hw_token").isEmpty()) {
            values.add("hw:" + value(form, "hw_token"));
        }
        int bound = store.pushTokens(uid, bind, values);
        answer(exchange, 200, 0, "", "{\"bound\":" + bound + "}");
    }

    // ---------------------------------------------------------------- plumbing

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (out.size() > MAX_UPLOAD) {
                throw new IOException("body too large");
            }
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static String value(Map<String, String> map, String key) {
        String value = map.get(key);
        return value != null ? value.trim() : "";
    }

    private static void answer(HttpExchange exchange, int code, int status, String msg, String resultJson) throws IOException {
        String json = "{\"status\":" + status + ",\"msg\":" + quote(msg)
                + (resultJson != null ? ",\"result\":" + resultJson : "") + "}";
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
