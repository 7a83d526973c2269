/* Stands in for the app's backend (not available): one HTTP request as the stand-in's handlers see it. */
package stubs.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters come from the query string, a form body or the text fields of a multipart body; when
 * a name repeats, the last value wins. File fields of a multipart body are in {@link #files}.
 */
public final class Request {

    /** A file field of a multipart body. */
    public static final class Upload {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Upload(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    public final String scheme;
    /** Host header without the port, lower case. */
    public final String host;
    public final String path;
    /** Header names in lower case. */
    public final Map<String, String> headers;
    public final Map<String, String> params;
    public final Map<String, Upload> files;
    public final byte[] body;

    Request(String method, String scheme, String host, String path, Map<String, String> headers,
            Map<String, String> params, Map<String, Upload> files, byte[] body) {
        this.method = method;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        this.files = Collections.unmodifiableMap(new LinkedHashMap<>(files));
        this.body = body;
    }

    /** The parameter, or "" when it was not sent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The parameter as a number, or dflt when it is missing or not a number. */
    public int intParam(String name, int dflt) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The session token that the app's HttpHelper.addKey adds to every POST. */
    public String token() {
        return param("token");
    }

    @Override
    public String toString() {
        return method + " " + scheme + "://" + host + path + " " + params
                + (files.isEmpty() ? "" : " files=" + files.keySet());
    }
}
