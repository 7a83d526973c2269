/* Stands in for the app's backend (not available): the learning circle's feeds (users' posts, "trends") and its recommended specials, with the user's grade. */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * /api/trend (LearnCircleAPI.getDynamicList, publishToDynamic, deleteTrend): a trend is what a
 * student published to the circle: a circle topic (type 51, sent with publish_trend 1), a followed
 * teacher (52), a bought exercise book (53), a new friend (54) or a special (55), with their note.
 * list_type 1 lists the followed teachers' posts (Teachers), 6 all teachers' posts, 2 the asker's
 * and their friends' trends, 4 one user's (user_id), 5 the asker's; newest first, "count" older than "time" (ms).
 * Only the one who published a trend may delete it.
 * <p>
 * /api/theme/list and /api/recommend: the specials the editors recommend ({@link #addSpecial}),
 * each for a grade, a subject and a knowledge point; a school level (21 primary, 22 middle, 23
 * high) takes its grades. The subjects and knowledge points offered are those the specials have.
 * Praise (/api/special/praise) is one per user. The user's grade is the profile's edu_grade_id.
 */
public final class Trends {

    static final String WEB = Accounts.WEB;
    static final String ALL_SUBJECTS = "全部学科";

    /** A published trend: type, the one who published it, what (a topic, a friend, a special), a note. */
    static final class Trend {
        final String id;
        final int type;
        final Accounts.Account host;
        final Object data;
        final String content;
        final long time;

        Trend(String id, int type, Accounts.Account host, Object data, String content, long time) {
            this.id = id;
            this.type = type;
            this.host = host;
            this.data = data;
            this.content = content;
            this.time = time;
        }
    }

    /** A recommended special. */
    public static final class Special {
        public final String id;
        public final String title;
        public final String content;
        final int grade;
        final int subject;
        final int knowledge;
        final String knowledgeName;
        final Set<String> praisers = new LinkedHashSet<>();

        Special(String id, String title, String content, int grade, int subject, int knowledge, String knowledgeName) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.grade = grade;
            this.subject = subject;
            this.knowledge = knowledge;
            this.knowledgeName = knowledgeName;
        }

        public int praiseCount() {
            return praisers.size();
        }
    }

    private final Object lock;
    private final Accounts accounts;
    private final Friends friends;
    private final Books books;
    private final Teachers teachers;
    /** Set by Circle, which tells this area of the topics published with publish_trend. */
    Circle circle;
    private final Map<String, Trend> trends = new LinkedHashMap<>();
    private final Map<String, Special> specials = new LinkedHashMap<>();
    private int nextId = 1;
    private long lastTime;

    Trends(Object lock, Accounts accounts, Friends friends, Books books, Teachers teachers) {
        this.lock = lock;
        this.accounts = accounts;
        this.friends = friends;
        this.books = books;
        this.teachers = teachers;
    }

    void routes(Dispatcher d) {
        d.on(WEB, "/api/trend/categoryTrendList", this::list);
        d.on(WEB, "/api/trend/publish", this::publish);
        d.on(WEB, "/api/trend/delete", this::delete);
        d.on(WEB, "/api/theme/list", this::themes);
        d.on(WEB, "/api/special/praise", this::praise);
        d.on(WEB, "/api/user/getUserGradeId", r -> Json.ok("ok", Json.obj("edu_grade_id", me(r).number("edu_grade_id"))));
        d.on(WEB, "/api/user/modifyUserGrade", this::modifyGrade);
        d.on(WEB, "/api/user/getDefaultGradeAndSubject", r -> Json.ok("ok",
                Json.obj("_id", r.intParam("edu_grade_id", 0), "subject_id", 0, "subject_name", ALL_SUBJECTS)));
        d.on(WEB, "/api/recommend/getSubjectListByGradeId", this::subjects);
        d.on(WEB, "/api/recommend/getKnowledgeList", this::knowledgeList);
        d.on(WEB, "/api/recommend/getDefaultKnowledge", this::defaultKnowledge);
    }

    // ---------------------------------------------------------------------------------------------
    // For tests: what the editors and other users did

    /** A special the editors recommend for a grade (1-12), a subject (dic ids) and a knowledge point; returns its id. */
    public String addSpecial(String title, String content, int grade, int subject, int knowledge, String knowledgeName) {
        synchronized (lock) {
            Special s = new Special(String.valueOf(nextId++), title, content, grade, subject, knowledge, knowledgeName);
            specials.put(s.id, s);
            return s.id;
        }
    }

    /** The user chose this grade (1-12) in their profile. */
    public void setGrade(String mobile, int grade) {
        synchronized (lock) {
            accounts.account(mobile).profile.put("edu_grade_id", grade);
            accounts.account(mobile).profile.put("edu_grade", Startup.GRADES[grade - 1][1]);
        }
    }

    public Special special(String id) {
        synchronized (lock) {
            return specials.get(id);
        }
    }

    /** The topic's author published it to the circle's feed (as create_v3 with publish_trend 1); returns the trend id. */
    public String addPost(Circle.Post topic) {
        synchronized (lock) {
            return add(51, topic.author, topic, "").id;
        }
    }

    /**
     * The user published a followed teacher (type 52, the teacher's id), a bought exercise book (53,
     * its id), a new friend (54, the friend's mobile) or a special (55, its id), as publishToDynamic
     * does; returns the trend id.
     */
    public String publish(String mobile, int type, String data) {
        synchronized (lock) {
            Accounts.Account a = accounts.account(mobile);
            return add(type, a, subject(type, type == 54 ? accounts.account(data).userId : data), "").id;
        }
    }

    /** Whether the trend is still there. */
    public boolean has(String trendId) {
        synchronized (lock) {
            return trends.containsKey(trendId);
        }
    }

    /** The ids of the user's trends, newest first. */
    public List<String> trendsOf(String mobile) {
        synchronized (lock) {
            List<String> ids = new ArrayList<>();
            for (Trend t : newestFirst()) {
                if (t.host.mobile.equals(mobile)) {
                    ids.add(t.id);
                }
            }
            return ids;
        }
    }

    // ---------------------------------------------------------------------------------------------

    Trend add(int type, Accounts.Account host, Object data, String content) {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        Trend t = new Trend("d" + (nextId++), type, host, data, content, lastTime);
        trends.put(t.id, t);
        return t;
    }

    private Accounts.Account me(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            throw new Reply.Unauthorized("请先登录");
        }
        return me;
    }

    private List<Trend> newestFirst() {
        List<Trend> list = new ArrayList<>(trends.values());
        Collections.reverse(list);
        return list;
    }

    /** list_type 1 the followed teachers' posts, 6 all teachers', 2 mine and my friends', 4 user_id's, 5 mine; time, count. */
    private Reply list(Request r) {
        Accounts.Account me = me(r);
        String type = r.param("list_type");
        Accounts.Account of = "4".equals(type) ? friends.byId(r.param("user_id")) : me;
        long before = r.param("time").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.param("time"));
        List<Object> items = new ArrayList<>();
        if ("1".equals(type) || "6".equals(type)) {
            for (Map<String, Object> post : teachers.postsFollowedBy(me, "6".equals(type))) {
                if (Long.parseLong((String) post.get("update_time")) < before && items.size() < r.intParam("count", 10)) {
                    items.add(post);
                }
            }
        }
        for (Trend t : newestFirst()) {
            boolean shown = "2".equals(type) ? t.host == me || friends.friendsWith(me, t.host)
                    : ("4".equals(type) || "5".equals(type)) && t.host == of;
            Object data = shown && t.time < before && items.size() < r.intParam("count", 10) ? data(t, me) : null;
            if (data != null) {
                items.add(Json.obj("type", "" + t.type, "id", t.id, "title", title(t.type), "content", t.content,
                        "update_time", "" + t.time, "teacher_trend_id", "", "host", friends.user(t.host, me), "data", data));
            }
        }
        return Json.ok("ok", items);
    }

    /** What a trend shows of its subject; null once the subject is gone. */
    private Object data(Trend t, Accounts.Account me) {
        if (t.type == 51) {
            Circle.Post p = (Circle.Post) t.data;
            return circle.topic(p.id) == null ? null : Json.obj("_id", p.id, "content", p.content,
                    "reply_count", circle.replies(p.id).size(), "support_count", p.supportCount(),
                    "image_urls", p.images, "create_time", "" + p.createtime);
        }
        if (t.type == 52) {
            return teachers.card(me, (String) t.data);
        }
        if (t.type == 53) {
            return books.item((Books.Set) t.data, me.userId);
        }
        if (t.type == 54) {
            return friends.user((Accounts.Account) t.data, me);
        }
        Special s = (Special) t.data;
        return Json.obj("id", s.id, "title", s.title, "content", s.content, "title_url", "", "status", "1");
    }

    private static String title(int type) {
        return type == 51 ? "分享了帖子" : type == 52 ? "关注了老师" : type == 53 ? "购买了习题集"
                : type == 54 ? "添加了新同学" : "分享了专题";
    }

    /** What a published trend is about: a teacher (52), an exercise book (53), a user (54), a special (55); null if none. */
    private Object subject(int type, String id) {
        return type == 52 ? teachers.card(null, id) == null ? null : id
                : type == 53 ? books.set(id) : type == 54 ? friends.byId(id) : type == 55 ? specials.get(id) : null;
    }

    /** type 52-55, data_id (see subject), content: the note. */
    private Reply publish(Request r) {
        Accounts.Account me = me(r);
        int type = r.intParam("type", 0);
        Object data = subject(type, r.param("data_id"));
        if (data == null) {
            return Json.fail(1, "没有可发布的内容");
        }
        add(type, me, data, r.param("content"));
        return Json.ok("发布成功");
    }

    /** trend_id: its publisher's own only. */
    private Reply delete(Request r) {
        Accounts.Account me = me(r);
        Trend t = trends.get(r.param("trend_id"));
        if (t == null) {
            return Json.fail(1, "动态不存在");
        }
        if (t.host != me) {
            return Json.fail(2, "只能删除自己的动态");
        }
        trends.remove(t.id);
        return Json.ok("删除成功");
    }

    private boolean inGrade(Special s, int grade) {
        int first = grade == 21 ? 1 : grade == 22 ? 7 : 10;
        int last = grade == 21 ? 6 : grade == 22 ? 9 : 12;
        return grade == s.grade || grade >= 21 && grade <= 23 && s.grade >= first && s.grade <= last;
    }

    private List<Special> matching(int grade, int subject, int knowledge) {
        List<Special> list = new ArrayList<>();
        for (Special s : specials.values()) {
            if (inGrade(s, grade) && (subject == 0 || s.subject == subject) && (knowledge == -1 || s.knowledge == knowledge)) {
                list.add(s);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** page, count, grade_id, subject_id (0 all), knowledge_id: RecommendSpecialListMode. */
    private Reply themes(Request r) {
        Accounts.Account me = me(r);
        List<Special> list = matching(r.intParam("grade_id", 0), r.intParam("subject_id", 0), r.intParam("knowledge_id", -1));
        int count = Math.max(1, r.intParam("count", 10));
        int from = Math.max(0, r.intParam("page", 1) - 1) * count;
        List<Object> themes = new ArrayList<>();
        for (Special s : list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()))) {
            themes.add(Json.obj("special_id", s.id, "special_title", s.title, "special_content", s.content,
                    "special_title_url", "", "can_praise", !s.praisers.contains(me.userId),
                    "praise_count", s.praiseCount(), "share_count", books.shareCount(s.id), "reply_count", books.replies(s.id).size(), "picture", new ArrayList<>()));
        }
        return Reply.json(Json.obj("status", "0", "result", Json.obj("themes", themes)));
    }

    /** special_id, status "1" praise / "0" take it back. */
    private Reply praise(Request r) {
        Accounts.Account me = me(r);
        Special s = specials.get(r.param("special_id"));
        if (s == null) {
            return Json.fail(1, "专题不存在");
        }
        if ("1".equals(r.param("status"))) {
            s.praisers.add(me.userId);
        } else {
            s.praisers.remove(me.userId);
        }
        return Json.ok("ok");
    }

    /** edu_grade_id (1-12): the user's grade, kept in the profile. */
    private Reply modifyGrade(Request r) {
        Accounts.Account me = me(r);
        int id = r.intParam("edu_grade_id", 0);
        if (id < 1 || id > Startup.GRADES.length) {
            return Json.fail(1, "年级不存在");
        }
        me.profile.put("edu_grade_id", id);
        me.profile.put("edu_grade", Startup.GRADES[id - 1][1]);
        return Json.ok("修改成功", Json.obj("edu_grade", me.text("edu_grade"), "edu_grade_id", id));
    }

    /** edu_grade_id: 全部学科 and the subjects that have specials for it; none when it has none. */
    private Reply subjects(Request r) {
        List<Special> list = matching(r.intParam("edu_grade_id", 0), 0, -1);
        List<Object> result = new ArrayList<>();
        for (String[] subject : Startup.SUBJECTS) {
            for (Special s : list) {
                if (s.subject == Integer.parseInt(subject[0])) {
                    result.add(Json.obj("subject_id", s.subject, "name", subject[1]));
                    break;
                }
            }
        }
        if (!result.isEmpty()) {
            result.add(0, Json.obj("subject_id", 0, "name", ALL_SUBJECTS));
        }
        return Json.ok("ok", result);
    }

    /** The knowledge points the specials of a grade and subject have, in the order first recommended. */
    private List<Special> knowledge(Request r) {
        List<Special> points = new ArrayList<>();
        Set<Integer> seen = new LinkedHashSet<>();
        List<Special> list = matching(r.intParam("edu_grade_id", 0), r.intParam("subject_id", 0), -1);
        Collections.reverse(list);
        for (Special s : list) {
            if (seen.add(s.knowledge)) {
                points.add(s);
            }
        }
        return points;
    }

    /** edu_grade_id, subject_id, page_no, count: KnowledgeItem {id, knowledge}. */
    private Reply knowledgeList(Request r) {
        List<Special> points = knowledge(r);
        int count = Math.max(1, r.intParam("count", 20));
        int from = Math.max(0, r.intParam("page_no", 1) - 1) * count;
        List<Object> result = new ArrayList<>();
        for (Special s : points.subList(Math.min(from, points.size()), Math.min(from + count, points.size()))) {
            result.add(Json.obj("id", s.knowledge, "knowledge", s.knowledgeName));
        }
        return Json.ok("ok", result);
    }

    /** edu_grade_id, subject_id: the first knowledge point (knowledgeName "" when there is none). */
    private Reply defaultKnowledge(Request r) {
        List<Special> points = knowledge(r);
        Special first = points.isEmpty() ? null : points.get(0);
        int grade = r.intParam("edu_grade_id", 0);
        int subject = r.intParam("subject_id", 0);
        String gradeName = grade >= 1 && grade <= 12 ? Startup.GRADES[grade - 1][1] : "";
        String subjectName = subject >= 1 && subject <= Startup.SUBJECTS.length ? Startup.SUBJECTS[subject - 1][1] : ALL_SUBJECTS;
        return Json.ok("ok", Json.obj("grade", grade, "gradeName", gradeName, "subject", subject, "subjectName", subjectName,
                "knowledge", first == null ? -1 : first.knowledge, "knowledgeName", first == null ? "" : first.knowledgeName));
    }
}
