/* Stands in for the app's backend (not available): the answer a handler gives, and the 401 a stale session gets. */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

    /**
     * Thrown by a handler (usually through Accounts.session) when the request carries a token
     * that is no longer, or never was, a live session. The dispatcher answers HTTP 401, which the
     * app's XXBHttpResponseHandler treats as "logged in elsewhere".
     */
    public static final class Unauthorized extends RuntimeException {
        public Unauthorized(String message) {
            super(message);
        }
    }

    final int code;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    /** HTTP 200 with the object written as JSON (see Json.write). */
    public static Reply json(Object value) {
        return json(200, value);
    }

    public static Reply json(int code, Object value) {
        return new Reply(code, "application/json; charset=utf-8",
                Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] data) {
        return bytes(200, contentType, data);
    }

    public static Reply bytes(int code, String contentType, byte[] data) {
        return new Reply(code, contentType, data);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
