/* Stands in for the app's backend (not available): exercise books; for now the sets a teacher offers, as the teacher page lists them, the sets and specials an explanation is in, and a set's questions. */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sets are added by tests, as the teacher's app publishes them; prices are in fen (the app shows
 * price / 100 yuan).
 */
public final class Books {

    static final String TUTOR = "webapi.tutor.example";
    static final int PAGE = 10;

    /** One exercise set of a teacher (BdExerciseBookItem). */
    static final class Set {
        final String id;
        final String teacherId;
        final String name;
        final int price;
        final int countAudio;
        /** The set's explanations as {audioId, questionId, latex}, in order. */
        final List<String[]> items = new ArrayList<>();

        Set(String id, String teacherId, String name, int price, int countAudio) {
            this.id = id;
            this.teacherId = teacherId;
            this.name = name;
            this.price = price;
            this.countAudio = countAudio;
        }
    }

    private final Object lock;
    private final Map<String, Set> sets = new LinkedHashMap<>();
    /** Specials (专题) by id: {title, audio ids...}. */
    private final Map<Integer, List<String>> specials = new LinkedHashMap<>();
    /** user id -> ids of the sets the user bought, in the order bought. */
    private final Map<String, List<String>> bought = new LinkedHashMap<>();

    Books(Object lock) {
        this.lock = lock;
    }

    void routes(Dispatcher d) {
        d.on(TUTOR, "/teacher/api/student/listAllAudioSet", this::listAllAudioSet);
        d.on(Audios.WEB_APP, "/api/exercises/exerciseInfosOfaudios", this::setsOfAudios);
        d.on(Audios.WEB_APP, "/api/question/specialList", this::specialsOfAudios);
        d.on(Accounts.WEB, "/api/exercises/myQuestionList", this::questionsOfSet);
    }

    /** Puts an explanation of a question (its text latex) into a set. */
    public void addToSet(String setId, String audioId, String questionId, String latex) {
        synchronized (lock) {
            sets.get(setId).items.add(new String[]{audioId, questionId, latex});
        }
    }

    /** Publishes a special (a collection of explanations) holding these explanations. */
    public void addSpecial(int id, String title, String... audioIds) {
        synchronized (lock) {
            List<String> special = new ArrayList<>();
            special.add(title);
            special.addAll(java.util.Arrays.asList(audioIds));
            specials.put(id, special);
        }
    }

    /** Publishes a set of countAudio explanations by the teacher, priced in fen. */
    public void addSet(String teacherId, String setId, String name, int priceFen, int countAudio) {
        synchronized (lock) {
            sets.put(setId, new Set(setId, teacherId, name, priceFen, countAudio));
        }
    }

    /** The user (by user id) bought the set, as the payment server records a purchase. */
    public void bought(String userId, String setId) {
        synchronized (lock) {
            bought.computeIfAbsent(userId, k -> new ArrayList<>()).add(setId);
        }
    }

    /** The sets the user bought, newest first (the caller holds the lock). */
    List<Set> boughtBy(String userId) {
        List<Set> list = new ArrayList<>();
        for (String id : bought.getOrDefault(userId, new ArrayList<>())) {
            list.add(0, sets.get(id));
        }
        return list;
    }

    /** The set as a trend's or a list's audio set (AudioSet / ExerciseItem fields); isBuy for the viewer. */
    Map<String, Object> item(Set s, String viewerId) {
        boolean isBuy = bought.getOrDefault(viewerId, new ArrayList<>()).contains(s.id);
        return Json.obj("id", s.id, "name", s.name, "price", s.price, "type", 1, "countAudio", s.countAudio,
                "isFree", s.price == 0 ? 1 : 0, "isBuy", String.valueOf(isBuy), "buyStatus", isBuy);
    }

    Set set(String id) {
        return sets.get(id);
    }

    /** How many sets the teacher offers (the caller holds the lock). */
    int count(String teacherId) {
        return of(teacherId).size();
    }

    private List<Set> of(String teacherId) {
        List<Set> list = new ArrayList<>();
        for (Set s : sets.values()) {
            if (s.teacherId.equals(teacherId)) {
                list.add(s);
            }
        }
        return list;
    }

    /** audio_ids (comma-separated): for each, the sets holding it (AudioExerciseModel). */
    private Reply setsOfAudios(Request r) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String audioId : r.param("audio_ids").split(",")) {
            List<Object> holding = new ArrayList<>();
            for (Set s : sets.values()) {
                for (String[] item : s.items) {
                    if (item[0].equals(audioId)) {
                        holding.add(Json.obj("setId", s.id, "name", s.name, "teacherId", s.teacherId, "audioId", audioId,
                                "price", s.price, "type", 1, "comment_count", 0, "is_pay", false));
                    }
                }
            }
            result.put(audioId, holding);
        }
        return Json.ok("ok", result);
    }

    /** media_ids (comma-separated): the specials holding any of them (AudioSpecialModel). */
    private Reply specialsOfAudios(Request r) {
        List<String> ids = java.util.Arrays.asList(r.param("media_ids").split(","));
        List<Object> found = new ArrayList<>();
        for (Map.Entry<Integer, List<String>> e : specials.entrySet()) {
            List<String> held = e.getValue().subList(1, e.getValue().size());
            if (!java.util.Collections.disjoint(held, ids)) {
                found.add(Json.obj("id", e.getKey(), "special_id", e.getKey(), "title", e.getValue().get(0),
                        "content", "", "title_url", "", "type", 1, "status", 1, "update_time", 0));
            }
        }
        return Json.ok("ok", Json.obj("total", found.size(), "specials", found));
    }

    /** exercisesId: the set's questions, each with its explanation (MyQuestionListModel). */
    private Reply questionsOfSet(Request r) {
        Set s = sets.get(r.param("exercisesId"));
        List<Object> list = new ArrayList<>();
        for (String[] item : s == null ? new ArrayList<String[]>() : s.items) {
            list.add(Json.obj("audioId", item[0], "questionId", item[1], "latex", item[2]));
        }
        return Json.ok("ok", list);
    }

    /** teacherId, pageNo (from 1): a page of the teacher's sets, newest first. */
    private Reply listAllAudioSet(Request r) {
        List<Set> all = of(r.param("teacherId"));
        List<Object> page = new ArrayList<>();
        int from = Math.max(0, r.intParam("pageNo", 1) - 1) * PAGE;
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
            Set s = all.get(all.size() - 1 - i);
            page.add(Json.obj("id", s.id, "setId", s.id, "name", s.name, "teacherId", s.teacherId,
                    "price", s.price, "type", 1, "countAudio", s.countAudio, "isFree", s.price == 0 ? 1 : 0,
                    "isBuy", false, "buyStatus", false));
        }
        return Json.ok("ok", page);
    }
}
