/* Stands in for the app's backend (not available): the recorded explanations (audio or whiteboard) of questions, as moreMedias lists them. */
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Explanations are added by tests; each has a price in gold, of which the app shows gold / 10 yuan
 * (MoreMediasActivity, AnswerFragment) and the wallet charges the same (see {@link Wallet}).
 */
public final class Audios {

    static final String WEB_APP = "webapi.app.example";

    /** One explanation of a question. type: 1 audio, 2 whiteboard (QuestionMoreMediasResult.MediaModel). */
    public static final class Audio {
        public final String id;
        public final String questionId;
        public final int gold;
        public final String teacherName;
        public final int type;

        Audio(String id, String questionId, int gold, String teacherName, int type) {
            this.id = id;
            this.questionId = questionId;
            this.gold = gold;
            this.teacherName = teacherName;
            this.type = type;
        }
    }

    private final Object lock;
    private final Map<String, Audio> byId = new LinkedHashMap<>();

    Audios(Object lock) {
        this.lock = lock;
    }

    void routes(Dispatcher d) {
        d.on(WEB_APP, "/api/question/moreMedias", this::moreMedias);
    }

    /** Adds an audio explanation of the question by the teacher, priced gold. */
    public void addAudio(String questionId, String audioId, int gold, String teacherName) {
        synchronized (lock) {
            byId.put(audioId, new Audio(audioId, questionId, gold, teacherName, 1));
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
            page.add(Json.obj("id", a.id, "gold", a.gold, "teacher_name", a.teacherName, "type", a.type,
                    "media_text", "", "comment_rate", "", "rate_type", ""));
        }
        return Json.ok("ok", Json.obj("total", others.size(), "audios", page));
    }
}
