/* Stands in for the app's backend (not available): the whiteboards teachers recorded for answers, and their files. */
package stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An answer's whiteboard is a set of files under its wbId, one per fileType ("index"
 * the strokes, "audio", "screen", "image"). learnTalk/queryWbDownloadUrlsForStudent lists the
 * board's files with the URL each one downloads from, and that URL answers the file's bytes
 * (WbDownloadPlayUtil.doGetDownLoadUrl, EducationAPI.downLoadWB). Teachers record boards in their
 * own app, so tests put them here with {@link #add}.
 */
public final class Boards {

    static final String DOWNLOAD = "download.example";
    static final String FILE_PATH = "/wb/file";

    private final Object lock;
    /** wbId to (fileType to bytes), in the order added. */
    private final Map<String, Map<String, byte[]>> boards = new LinkedHashMap<>();

    Boards(Object lock) {
        this.lock = lock;
    }

    void routes(Dispatcher d) {
        d.on(Accounts.WEB, "/teacher/api/learnTalk/queryWbDownloadUrlsForStudent", this::files);
        d.on(DOWNLOAD, FILE_PATH, this::file);
    }

    /** A file of a recorded board, as the teacher's app uploads it. */
    public void add(String wbId, String fileType, byte[] data) {
        synchronized (lock) {
            Map<String, byte[]> board = boards.get(wbId);
            if (board == null) {
                board = new LinkedHashMap<>();
                boards.put(wbId, board);
            }
            board.put(fileType, data.clone());
        }
    }

    /** wbId: the board's files as {wbId, fileType, fileUrl} (WBDownLoadModel.result). */
    Reply files(Request r) throws UnsupportedEncodingException {
        String wbId = r.param("wbId");
        if (boards.get(wbId) == null) {
            return Json.fail(1, "白板不存在");
        }
        return Json.ok("", urls(wbId));
    }

    /** The board's files with the URL each downloads from; none for an unknown board (the caller holds the lock). */
    List<Object> urls(String wbId) throws UnsupportedEncodingException {
        List<Object> result = new ArrayList<>();
        Map<String, byte[]> board = boards.get(wbId);
        for (String type : board == null ? new ArrayList<String>() : board.keySet()) {
            result.add(Json.obj("wbId", wbId, "fileType", type, "fileUrl", url(wbId, type)));
        }
        return result;
    }

    /** The URL of the board's video (its "mp4" file), or "" when it has none (the caller holds the lock). */
    String video(String wbId) throws UnsupportedEncodingException {
        Map<String, byte[]> board = boards.get(wbId);
        return board == null || !board.containsKey("mp4") ? "" : url(wbId, "mp4");
    }

    private static String url(String wbId, String type) throws UnsupportedEncodingException {
        return "http://" + DOWNLOAD + FILE_PATH + "?wbId=" + URLEncoder.encode(wbId, "UTF-8")
                + "&fileType=" + URLEncoder.encode(type, "UTF-8");
    }

    /** wbId, fileType: the file's bytes; 404 when there is no such file. */
    Reply file(Request r) {
        Map<String, byte[]> board = boards.get(r.param("wbId"));
        byte[] data = board == null ? null : board.get(r.param("fileType"));
        if (data == null) {
            return Reply.json(404, Json.obj("status", 404, "msg", "no such file"));
        }
        return Reply.bytes("application/octet-stream", data);
    }
}
