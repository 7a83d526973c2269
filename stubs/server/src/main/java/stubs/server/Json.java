/* Stands in for the app's backend (not available): the JSON envelope {status, msg, result} the app parses. */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Json {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** A JSON object from name/value pairs, in order: obj("a", 1, "b", "x"). */
    public static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** {status: 0, msg, result}; the app treats status 0 as success. */
    public static Reply ok(String msg, Object result) {
        return Reply.json(obj("status", 0, "msg", msg, "result", result));
    }

    public static Reply ok(String msg) {
        return Reply.json(obj("status", 0, "msg", msg));
    }

    /** {status, msg} with a non-zero status; the app shows msg for most of them. */
    public static Reply fail(int status, String msg) {
        return Reply.json(obj("status", status, "msg", msg));
    }

    /**
     * JSON text in plain ASCII: characters above 0x7F are written as \\uXXXX escapes (they only
     * occur inside strings), so the answer reads the same whatever charset the app's
     * new String(bytes) uses.
     */
    public static String write(Object value) {
        String s = GSON.toJson(value);
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x80) {
                b.append(c);
            } else {
                b.append(String.format("\\u%04x", (int) c));
            }
        }
        return b.toString();
    }
}
