/* Stands in for the app's backend (not available): the recorded explanations (audio or whiteboard) of questions, as moreMedias lists them, and their recordings. */
package stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Explanations are added by tests, as the teacher's app records them; each has a price in gold, of
 * which the app shows gold / 10 yuan (MoreMediasActivity, AnswerFragment) and the wallet charges the
 * same (see {@link Wallet}). An audio's recording is kept here and served at {@link #url}; a
 * whiteboard's files are the board in {@link Boards} under the explanation's id, and its video, if
 * it has one, is the board's "mp4" file.
 */
public final class Audios {

    static final String WEB_APP = "webapi.app.example";
    static final String RECORDING_PATH = "/audio/file";

    /** One explanation of a question. type: 1 audio, 2 whiteboard (QuestionMoreMediasResult.MediaModel). */
    public static final class Audio {
        public final String id;
        public final String questionId;
        public final int gold;
        public final Teachers.Teacher teacher;
        public final int type;
        /** An audio's length in seconds and its recorded bytes (null until recorded). */
        public int duration;
        public byte[] recording;

        Audio(String id, String questionId, int gold, Teachers.Teacher teacher, int type) {
            this.id = id;
            this.questionId = questionId;
            this.gold = gold;
            this.teacher = teacher;
            this.type = type;
        }
    }

    private final Object lock;
    private final Boards boards;
    private final Map<String, Audio> byId = new LinkedHashMap<>();

    Audios(Object lock, Boards boards) {
        this.lock = lock;
        this.boards = boards;
    }

    void routes(Dispatcher d) {
        d.on(WEB_APP, "/api/question/moreMedias", this::moreMedias);
        d.on(Boards.DOWNLOAD, RECORDING_PATH, this::recording);
    }

    /**
     * Adds an explanation of the question by the teacher (one the store keeps), priced gold: type 1
     * audio, 2 whiteboard. The caller sets an audio's duration and recording on the returned object.
     */
    public Audio addAudio(String questionId, String audioId, int gold, Teachers.Teacher teacher, int type) {
        synchronized (lock) {
            Audio a = new Audio(audioId, questionId, gold, teacher, type);
            byId.put(audioId, a);
            return a;
        }
    }

    /** The question's explanations, in the order added (the caller holds the lock). */
    List<Audio> ofQuestion(String questionId) {
        List<Audio> list = new ArrayList<>();
        for (Audio a : byId.values()) {
            if (a.questionId.equals(questionId)) {
                list.add(a);
            }
        }
        return list;
    }

    /** The explanation with this id, or null (the caller holds the lock). */
    Audio audio(String id) {
        return byId.get(id);
    }

    /**
     * Where the explanation's recording is served: an audio's bytes here, a whiteboard's video in
     * {@link Boards}; "" for a whiteboard without video (the app plays its files) or an audio not yet
     * recorded (the caller holds the lock).
     */
    String url(Audio a) throws UnsupportedEncodingException {
        if (a.type == 2) {
            return boards.video(a.id);
        }
        return a.recording == null ? "" : "http://" + Boards.DOWNLOAD + RECORDING_PATH + "?id=" + URLEncoder.encode(a.id, "UTF-8");
    }

    /** id: an audio explanation's recorded bytes; 404 when it has none. */
    private Reply recording(Request r) {
        Audio a = byId.get(r.param("id"));
        if (a == null || a.recording == null) {
            return Reply.json(404, Json.obj("status", 404, "msg", "no such recording"));
        }
        return Reply.bytes("audio/mpeg", a.recording);
    }

    /**
     * question_id, audio_ids (comma-separated ids the page already shows), page_no (from 1),
     * page_size: the question's other explanations, a page of them, and how many there are.
     */
    private Reply moreMedias(Request r) {
        List<String> shown = Arrays.asList(r.param("audio_ids").split(","));
        List<Audio> others = new ArrayList<>();
        for (Audio a : byId.values()) {
            if (a.questionId.equals(r.param("question_id")) && !shown.contains(a.id)) {
                others.add(a);
            }
        }
        int size = Math.max(1, r.intParam("page_size", 20));
        int from = Math.max(0, r.intParam("page_no", 1) - 1) * size;
        List<Object> page = new ArrayList<>();
        for (int i = from; i < Math.min(others.size(), from + size); i++) {
            Audio a = others.get(i);
            page.add(Json.obj("id", a.id, "gold", a.gold, "teacher_id", a.teacher.id, "teacher_name", a.teacher.nickname, "type", a.type,
                    "media_text", "", "comment_rate", "", "rate_type", ""));
        }
        return Json.ok("ok", Json.obj("total", others.size(), "audios", page));
    }
}
