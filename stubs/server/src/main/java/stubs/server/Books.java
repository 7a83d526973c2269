/* Stands in for the app's backend (not available): exercise books; for now the sets a teacher offers, as the teacher page lists them. */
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

    Books(Object lock) {
        this.lock = lock;
    }

    void routes(Dispatcher d) {
        d.on(TUTOR, "/teacher/api/student/listAllAudioSet", this::listAllAudioSet);
    }

    /** Publishes a set of countAudio explanations by the teacher, priced in fen. */
    public void addSet(String teacherId, String setId, String name, int priceFen, int countAudio) {
        synchronized (lock) {
            sets.put(setId, new Set(setId, teacherId, name, priceFen, countAudio));
        }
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
