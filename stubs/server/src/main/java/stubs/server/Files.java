/* Stands in for the app's backend (not available): the picture upload (/api/file/uploadupy_v2) and the file host that serves the pictures back. */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * uploadupy_v2 (CircleApi, GetGradeSubjectApi, AuthAPI, InteractionStudyApi) takes the file field
 * "userfile" and a "buz" (what it is for), keeps the bytes and answers result.url, the address on
 * static.example that serves them (?f=name), named with the file's own extension (the app tells a GIF by it).
 */
public final class Files {

    static final String HOST = "static.example";
    static final String PATH = "/upload";

    private final Object lock;
    private final Accounts accounts;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> buz = new LinkedHashMap<>();

    Files(Object lock, Accounts accounts) {
        this.lock = lock;
        this.accounts = accounts;
    }

    void routes(Dispatcher d) {
        d.on(Accounts.WEB, "/api/file/uploadupy_v2", this::upload);
        d.on(HOST, PATH, this::file);
    }

    /** The bytes served at this URL, or null. */
    public byte[] file(String url) {
        synchronized (lock) {
            return files.get(url.substring(url.lastIndexOf('=') + 1));
        }
    }

    /** The URLs of the files uploaded for this "buz", in order. */
    public java.util.List<String> uploaded(String forBuz) {
        synchronized (lock) {
            java.util.List<String> urls = new java.util.ArrayList<>();
            for (Map.Entry<String, String> e : buz.entrySet()) {
                if (e.getValue().equals(forBuz)) {
                    urls.add("http://" + HOST + PATH + "?f=" + e.getKey());
                }
            }
            return urls;
        }
    }

    private Reply upload(Request r) {
        if (accounts.user(r) == null) {
            return Accounts.notLoggedIn();
        }
        Request.Upload f = r.files.get("userfile");
        if (f == null || f.data.length == 0) {
            return Json.fail(1, "请选择图片");
        }
        String name = f.filename == null ? "" : f.filename;
        int dot = name.lastIndexOf('.');
        String key = (files.size() + 1) + (dot < 0 ? ".jpg" : name.substring(dot).toLowerCase(Locale.ROOT));
        files.put(key, f.data);
        buz.put(key, r.param("buz"));
        return Json.ok("ok", Json.obj("url", "http://" + HOST + PATH + "?f=" + key));
    }

    private Reply file(Request r) {
        String key = r.param("f");
        byte[] data = files.get(key);
        if (data == null) {
            return Reply.json(404, Json.obj("status", 404, "msg", "no such file"));
        }
        return Reply.bytes(key.endsWith(".gif") ? "image/gif" : key.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }
}
