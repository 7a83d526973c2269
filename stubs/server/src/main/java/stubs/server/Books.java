/* Stands in for the app's backend (not available): exercise books (a teacher's sets of explained questions), their evaluations and purchases, the sets and specials an explanation is in, the specials with their collections, comments and shares, and the courseware evaluations. */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sets and specials are added by tests, as the teacher's app and the editors publish them; prices
 * are in fen (the app shows price / 100 yuan, and a purchase charges that many yuan to the wallet).
 * What a user bought, evaluated, collected and commented is what the app sent here. The specials
 * are those the editors recommend ({@link Trends}); collections, comments and shares are kept here,
 * and their page (getSpecialContent) is drawn here.
 */
public final class Books {

    static final String TUTOR = "webapi.tutor.example";
    static final String TUTOR_APP = "webapi.tutorapp.example";
    static final String SERVICE = "webapi.service.example";
    static final String PAY_TUTOR = "pay.tutor.example";
    static final String STUDY = "webapi.study-app.example";
    static final int PAGE = 10;
    /** Subject ids of the exercise screens (ExerciseSubjectFragment): 1 数学 ... 9 生物. */
    static final String[] SUBJECTS = {"数学", "语文", "英语", "政治", "历史", "地理", "物理", "化学", "生物"};

    /** One exercise set of a teacher (BdExerciseBookItem, ExerciseBookDetailModel). */
    public static final class Set {
        public final String id;
        public final String teacherId;
        public final String name;
        public final int price;
        public final int countAudio;
        public String teacherName = "";
        public String description = "";
        public int gradeId;
        public int subjectId;
        /** 2 opens the web page (SpotQuestionDetailActivity), anything else the native screen. */
        public int type = 1;
        public int star;
        public int isFree;
        /** The whiteboard preview: a video, or the recorded board's files in {@link Boards}. */
        public String wbId = "";
        public String videoUrl = "";
        final long createTime = System.currentTimeMillis();
        /** questionId, latex, explanation id ({@link Audios}), answer, analysis. */
        final List<String[]> questions = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        int sales;

        Set(String id, String teacherId, String name, int price, int countAudio) {
            this.id = id;
            this.teacherId = teacherId;
            this.name = name;
            this.price = price;
            this.countAudio = countAudio;
        }

        int count(int type) {
            int n = 0;
            for (Comment c : comments) {
                n += c.type == type ? 1 : 0;
            }
            return n;
        }
    }

    /** An evaluation (1 good, 2 so-so, 3 bad) of a set, or a comment on a special. */
    static final class Comment {
        final Accounts.Account author;
        final int type;
        String text;
        final long time = System.currentTimeMillis();
        boolean modified;

        Comment(Accounts.Account author, int type, String text) {
            this.author = author;
            this.type = type;
            this.text = text;
        }
    }

    private final Object lock;
    private final Accounts accounts;
    private final Wallet wallet;
    private final Boards boards;
    private final Audios audios;
    private final Map<String, Set> sets = new LinkedHashMap<>();
    /** special id -> the explanations it holds. */
    private final Map<String, List<String>> specials = new LinkedHashMap<>();
    /** user id -> ids of the sets the user bought, in the order bought. */
    private final Map<String, List<String>> bought = new LinkedHashMap<>();
    /** The recommended specials, which the page, collections, comments and shares are of (set by StubServer). */
    Trends trends;
    /** user id -> ids of the specials the user collected, oldest first. */
    private final Map<String, List<String>> collected = new HashMap<>();
    /** special id -> its comments, oldest first; and how often it was shared. */
    private final Map<String, List<Comment>> replies = new HashMap<>();
    private final Map<String, Integer> shares = new HashMap<>();
    /** The specials the editors took offline. */
    private final java.util.Set<String> offline = new java.util.HashSet<>();
    /** Courseware evaluations by courseware id: star, content, user name, time (ms). */
    private final Map<String, List<String[]>> coursewareComments = new HashMap<>();

    Books(Object lock, Accounts accounts, Wallet wallet, Boards boards, Audios audios) {
        this.lock = lock;
        this.accounts = accounts;
        this.wallet = wallet;
        this.boards = boards;
        this.audios = audios;
    }

    void routes(Dispatcher d) {
        d.on(TUTOR, "/teacher/api/student/listAllAudioSet", this::listAllAudioSet);
        d.on(SERVICE, "/teacher/api/audioset/getSubjectListByGradeId", this::subjectsOfGrade);
        d.on(Accounts.WEB, "/teacher/api/student/queryAllAudioSetBySortType", this::query);
        d.on(TUTOR_APP, "/api/exercises/detail", this::detail);
        d.on(TUTOR, "/teacher/api/student/listAudioBySetId", this::questions);
        d.on(Accounts.WEB, "/api/exercises/questionDetail", this::questionDetail);
        d.on(PAY_TUTOR, "/payment/api/buyExercises", this::buy);
        d.on(Wallet.PAY_EDU, "/payment/api/vip/useProductDetailList", this::usedInMembership);
        d.on(Accounts.WEB, "/api/exercises/mySubjectBookList", this::mine);
        d.on(Audios.WEB_APP, "/api/exercises/comment", this::evaluate);
        d.on(SERVICE, "/api/exercises/getStudentExercisesComments", this::evaluations);
        d.on(SERVICE, "/api/exercises/modifyComment", this::modifyEvaluation);
        d.on(SERVICE, "/api/collection/specialFilter", this::collections);
        d.on(Accounts.WEB, "/api/collection/specialFilter", this::collections);
        d.on(Accounts.WEB, "/api/collection/hasCollect", this::hasCollect);
        d.on(Accounts.WEB, "/api/collection/specialCollect", this::collect);
        d.on(Accounts.WEB, "/api/specialStatistic/addShareCount", this::share);
        d.on(Accounts.WEB, "/api/special/getReplyList", this::replies);
        d.on(Accounts.WEB, "/api/special/replySpecial", this::reply);
        d.on(STUDY, "/api/special/getSpecialContent", this::specialPage);
        d.on(TUTOR, "/api/course_ware/comment_list", this::coursewareComments);
        d.on(Audios.WEB_APP, "/api/exercises/exerciseInfosOfaudios", this::setsOfAudios);
        d.on(Audios.WEB_APP, "/api/question/specialList", this::specialsOfAudios);
        d.on(Accounts.WEB, "/api/exercises/myQuestionList", this::questionsOfSet);
    }

    /** Puts explanations into one of the editors' specials ({@link Trends#addSpecial}). */
    public void putInSpecial(String specialId, String... audioIds) {
        synchronized (lock) {
            specials.put(specialId, java.util.Arrays.asList(audioIds));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // For tests: what the teachers' app and the editors publish, and what other users did
    // ---------------------------------------------------------------------------------------------

    /** Publishes a set of countAudio explanations by the teacher, priced in fen. */
    public Set addSet(String teacherId, String setId, String name, int priceFen, int countAudio) {
        synchronized (lock) {
            Set s = new Set(setId, teacherId, name, priceFen, countAudio);
            sets.put(setId, s);
            return s;
        }
    }

    /** Adds the question of an explanation ({@link Audios#addAudio}) to the set, with its text, answer and analysis. */
    public void addQuestion(String setId, String latex, String answer, String analysis, String audioId) {
        synchronized (lock) {
            sets.get(setId).questions.add(new String[] {audios.audio(audioId).questionId, latex, audioId, answer, analysis});
        }
    }

    /** Another student's evaluation of a set (type 1 good, 2 so-so, 3 bad). */
    public void addEvaluation(String mobile, String setId, int type, String text) {
        synchronized (lock) {
            sets.get(setId).comments.add(new Comment(accounts.account(mobile), type, text));
        }
    }

    /** Ids of the sets the account bought, in order. */
    public List<String> purchases(String mobile) {
        synchronized (lock) {
            return new ArrayList<>(idsBought(accounts.account(mobile)));
        }
    }

    /** The account's evaluation text of the set, or null. */
    public String evaluation(String mobile, String setId) {
        synchronized (lock) {
            Comment c = commentOf(sets.get(setId), accounts.account(mobile));
            return c == null ? null : c.text;
        }
    }

    /** The account collects the special, as its app did before. */
    public void collect(String mobile, String specialId) {
        synchronized (lock) {
            collectedBy(accounts.account(mobile)).add(specialId);
        }
    }

    /** Another user's comment on a special. */
    public void addReply(String mobile, String specialId, String text) {
        synchronized (lock) {
            repliesOf(specialId).add(new Comment(accounts.account(mobile), 0, text));
        }
    }

    /** The editors take the special offline (collections show it so). */
    public void takeOffline(String specialId) {
        synchronized (lock) {
            offline.add(specialId);
        }
    }

    /** Ids of the specials the account collected, oldest first. */
    public List<String> collected(String mobile) {
        synchronized (lock) {
            return new ArrayList<>(collectedBy(accounts.account(mobile)));
        }
    }

    /** The comments on a special, oldest first. */
    public List<String> replies(String specialId) {
        synchronized (lock) {
            List<String> texts = new ArrayList<>();
            for (Comment c : repliesOf(specialId)) {
                texts.add(c.text);
            }
            return texts;
        }
    }

    public int shareCount(String specialId) {
        synchronized (lock) {
            Integer n = shares.get(specialId);
            return n == null ? 0 : n;
        }
    }

    /** A student's evaluation of a courseware, made at time (ms). */
    public void addCoursewareComment(String coursewareId, String userName, int star, String content, long time) {
        synchronized (lock) {
            List<String[]> list = coursewareComments.get(coursewareId);
            if (list == null) {
                list = new ArrayList<>();
                coursewareComments.put(coursewareId, list);
            }
            list.add(new String[] {String.valueOf(star), content, userName, String.valueOf(time)});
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
        return Json.obj("id", s.id, "name", s.name, "price", s.price, "type", s.type, "countAudio", s.countAudio,
                "isFree", free(s) ? 1 : 0, "isBuy", String.valueOf(isBuy), "buyStatus", isBuy);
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
                for (String[] item : s.questions) {
                    if (item[2].equals(audioId)) {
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
        for (Map.Entry<String, List<String>> e : specials.entrySet()) {
            Trends.Special special = trends.special(e.getKey());
            if (special != null && !java.util.Collections.disjoint(e.getValue(), ids)) {
                found.add(Json.obj("id", Integer.parseInt(special.id), "special_id", Integer.parseInt(special.id),
                        "title", special.title, "content", special.content, "title_url", "", "type", 1, "status", 1,
                        "update_time", 0));
            }
        }
        return Json.ok("ok", Json.obj("total", found.size(), "specials", found));
    }

    /** exercisesId: the set's questions, each with its explanation (MyQuestionListModel). */
    private Reply questionsOfSet(Request r) {
        Set s = sets.get(r.param("exercisesId"));
        List<Object> list = new ArrayList<>();
        for (String[] item : s == null ? new ArrayList<String[]>() : s.questions) {
            list.add(Json.obj("audioId", item[2], "questionId", item[0], "latex", item[1]));
        }
        return Json.ok("ok", list);
    }

    // ---------------------------------------------------------------------------------------------

    /** teacherId, pageNo (from 1): a page of the teacher's sets, newest first; bought by the viewer, if one is logged in. */
    private Reply listAllAudioSet(Request r) {
        List<Set> all = of(r.param("teacherId"));
        Collections.reverse(all);
        List<String> mine = idsBought(accounts.viewer(r));
        List<Object> page = new ArrayList<>();
        for (Set s : page(all, r.intParam("pageNo", 1), PAGE)) {
            page.add(Json.obj("id", s.id, "setId", s.id, "name", s.name, "teacherId", s.teacherId,
                    "price", s.price, "type", s.type, "countAudio", s.countAudio, "isFree", free(s) ? 1 : 0,
                    "isBuy", mine.contains(s.id), "buyStatus", mine.contains(s.id)));
        }
        return Json.ok("ok", page);
    }

    /** edu_grade_id: the subjects the grade has sets in, by subject id. */
    private Reply subjectsOfGrade(Request r) {
        java.util.Set<Integer> ids = new java.util.TreeSet<>();
        for (Set s : sets.values()) {
            if (s.gradeId == r.intParam("edu_grade_id", -1) && s.subjectId >= 1 && s.subjectId <= SUBJECTS.length) {
                ids.add(s.subjectId);
            }
        }
        List<Object> list = new ArrayList<>();
        for (int id : ids) {
            list.add(Json.obj("subject_id", id, "name", SUBJECTS[id - 1]));
        }
        return Json.ok("ok", list);
    }

    /**
     * type (1 overall: most sold, then newest; 2 stars, high first; 3 price, high first; 4 price,
     * low first), subjectIds and gradeIds (comma-separated, empty for all), pageno, count.
     */
    private Reply query(Request r) {
        List<Set> all = new ArrayList<>();
        for (Set s : sets.values()) {
            if (in(r.param("subjectIds"), s.subjectId) && in(r.param("gradeIds"), s.gradeId)) {
                all.add(0, s);
            }
        }
        int sort = r.intParam("type", 1);
        Comparator<Set> order = sort == 2 ? Comparator.comparingInt((Set s) -> -s.star)
                : sort == 3 ? Comparator.comparingInt((Set s) -> -s.price)
                : sort == 4 ? Comparator.comparingInt((Set s) -> s.price)
                : Comparator.comparingInt((Set s) -> -s.sales);
        all.sort(order);
        Accounts.Account a = accounts.user(r);
        List<Object> page = new ArrayList<>();
        for (Set s : page(all, r.intParam("pageno", 1), r.intParam("count", 20))) {
            page.add(Json.obj("id", s.id, "teacherId", s.teacherId, "name", s.name, "description", s.description,
                    "avatarUrl", "", "nickname", s.teacherName, "price", s.price, "type", s.type, "status", 1,
                    "createTime", s.createTime, "countAudio", s.countAudio, "countSales", s.sales,
                    "goodCounts", s.count(1), "midCounts", s.count(2), "badCounts", s.count(3), "star", s.star,
                    "isFree", free(s) ? 1 : 0, "gender", 1, "followed", false, "flowedTeacher", false,
                    "buyStatus", idsBought(a).contains(s.id)));
        }
        return Json.ok("ok", Json.obj("data", page));
    }

    /** exercises_id: the set, its evaluation counts, the user's own evaluation, bought / used as a member. */
    private Reply detail(Request r) throws java.io.UnsupportedEncodingException {
        Set s = sets.get(r.param("exercises_id"));
        if (s == null) {
            return Json.fail(1, "该习题集不存在");
        }
        Accounts.Account a = accounts.user(r);
        Map<String, Object> board = null;
        if (!s.wbId.isEmpty() || !s.videoUrl.isEmpty()) {
            board = Json.obj("wbId", s.wbId, "videoUrl", s.videoUrl, "wbUrls", boards.urls(s.wbId));
        }
        Map<String, Object> book = Json.obj("name", s.name, "description", s.description, "author", s.teacherName,
                "authorDesc", "", "difficulty", "", "progress", "", "knowledges", new ArrayList<>(),
                "whiteboard", board, "price", s.price, "orginPrice", s.price, "showPrice", 2,
                "isFree", free(s) ? 1 : 0, "teacher_id", s.teacherId, "teacher_name", s.teacherName,
                "teacher_star", s.star);
        Comment mine = commentOf(s, a);
        return Json.ok("ok", Json.obj("exercises", book,
                "comment", Json.obj("goodCounts", s.count(1), "midCounts", s.count(2), "badCounts", s.count(3)),
                "myComment", mine == null ? null : Json.obj("_id", s.id + "-" + mine.author.userId, "type", mine.type),
                "isPay", idsBought(a).contains(s.id),
                "isConsumer", a != null && wallet.usedBy(a).contains("2:" + s.id)));
    }

    /** id: the set's questions with their explanations (ExerciseListResultModel, status "0"). */
    private Reply questions(Request r) throws java.io.UnsupportedEncodingException {
        Set s = sets.get(r.param("id"));
        if (s == null) {
            return Reply.json(Json.obj("status", "1", "msg", "该习题集不存在"));
        }
        List<Object> list = new ArrayList<>();
        for (String[] q : s.questions) {
            Audios.Audio au = audios.audio(q[2]);
            list.add(Json.obj("questionId", q[0], "setId", s.id, "latex", q[1], "audioId", q[2],
                    "media", Json.obj("id", q[2], "subjectText", s.subjectId >= 1 && s.subjectId <= 9 ? SUBJECTS[s.subjectId - 1] : "",
                            "duration", au.duration, "url", audios.url(au), "type", au.type, "wbType", 0)));
        }
        return Reply.json(Json.obj("status", "0", "msg", "ok", "result", list));
    }

    /**
     * exercises_id, question_id: the question with its explanation and teacher, and whether the user may see it
     * (InteractQuestionDetail). Its subject is the class id QuestionDetailActivity reads (the set's subject id − 1).
     */
    private Reply questionDetail(Request r) throws java.io.UnsupportedEncodingException {
        Set s = sets.get(r.param("exercises_id"));
        String[] q = null;
        for (int i = 0; s != null && i < s.questions.size(); i++) {
            q = s.questions.get(i)[0].equals(r.param("question_id")) ? s.questions.get(i) : q;
        }
        if (q == null) {
            return Json.fail(1, "该题目不存在");
        }
        Accounts.Account a = accounts.user(r);
        List<Object> answer = new ArrayList<>();
        answer.add(Json.obj("question_id", q[0], "question_body_html", q[1], "question_body", q[1], "subject", s.subjectId - 1,
                "question_tag", "", "question_answer", q[3], "answer_analysis", q[4]));
        Audios.Audio au = audios.audio(q[2]);
        List<Object> audio = new ArrayList<>();
        audio.add(Json.obj("id", q[2], "question_id", q[0], "teacher_id", au.teacher.id, "org_teacher_id", au.teacher.id,
                "order_id", "", "type", au.type, "wb_type", 0, "url", audios.url(au), "duration", au.duration, "gold", au.gold,
                "name", au.teacher.nickname, "hasCommentAudio", false));
        List<Object> teacher = new ArrayList<>();
        teacher.add(Json.obj("id", s.teacherId, "star", s.star, "name", s.teacherName, "nickname", s.teacherName,
                "gender", 1, "teacher_identify", 1, "isFollowed", false));
        return Json.ok("ok", Json.obj("answers", answer, "audios", audio, "teacher", teacher,
                "isPay", mayRead(a, s)));
    }

    /**
     * exercisesId: charges the set's price (fen / 100 yuan; nothing for a free one) to the wallet
     * and records it as bought; one already bought is not charged again. Refused (2) for an
     * unknown set and (3) when the balance is too low.
     */
    private Reply buy(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        Set s = sets.get(r.param("exercisesId"));
        if (s == null) {
            return Json.fail(2, "该习题集不存在");
        }
        if (idsBought(a).contains(s.id)) {
            return Json.ok("已购买", "");
        }
        int yuan = free(s) ? 0 : s.price / 100;
        if (!wallet.spend(a, yuan, 3, "购买习题集《" + s.name + "》" + yuan + "元")) {
            return Json.fail(3, "钱包余额不足");
        }
        idsBought(a).add(s.id);
        s.sales++;
        return Json.ok("购买成功", "");
    }

    /** pageno, count: the sets the member used during membership (useProduct type 2), newest first. */
    private Reply usedInMembership(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        List<Set> used = new ArrayList<>();
        for (String u : wallet.usedBy(a)) {
            Set s = u.startsWith("2:") ? sets.get(u.substring(2)) : null;
            if (s != null && !used.contains(s)) {
                used.add(0, s);
            }
        }
        int pageNo = Math.max(1, r.intParam("pageno", 1));
        List<Object> data = new ArrayList<>();
        for (Set s : page(used, pageNo, r.intParam("count", PAGE))) {
            data.add(row(s, a));
        }
        return Json.ok("ok", Json.obj("pageno", pageNo, "data", data));
    }

    /** count, pageNo: the sets the user bought, newest first (MySubjectBookModel). */
    private Reply mine(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        List<Set> mine = new ArrayList<>();
        for (String id : idsBought(a)) {
            mine.add(0, sets.get(id));
        }
        int pageNo = Math.max(1, r.intParam("pageNo", 1));
        List<Object> data = new ArrayList<>();
        for (Set s : page(mine, pageNo, r.intParam("count", PAGE))) {
            data.add(row(s, a));
        }
        return Json.ok("ok", Json.obj("totalcount", mine.size(), "pageno", pageNo, "data", data));
    }

    /** exercises_id, type (1 good, 2 so-so, 3 bad), comment: the user's one evaluation of a set. */
    private Reply evaluate(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        Set s = sets.get(r.param("exercises_id"));
        int type = r.intParam("type", 0);
        if (s == null || type < 1 || type > 3) {
            return Json.fail(-1, "评价失败");
        }
        if (commentOf(s, a) != null) {
            return Json.fail(-1, "您已评价过该习题集");
        }
        s.comments.add(new Comment(a, type, r.param("comment")));
        return Json.ok("ok");
    }

    /** exercisesId, type (0 all, 1 good, 2 so-so, 3 bad, 4 the user's own), pageNo, count: newest first. */
    private Reply evaluations(Request r) {
        Set s = sets.get(r.param("exercisesId"));
        if (s == null) {
            return Json.fail(1, "该习题集不存在");
        }
        int type = r.intParam("type", 0);
        Accounts.Account a = accounts.user(r);
        List<Comment> list = new ArrayList<>();
        for (Comment c : s.comments) {
            if (type == 0 || c.type == type || type == 4 && a != null && c.author == a) {
                list.add(0, c);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Comment c : page(list, r.intParam("pageNo", 1), r.intParam("count", PAGE))) {
            data.add(Json.obj("user_id", c.author.userId, "name", c.author.text("name"),
                    "profile_image_url", c.author.text("profile_image_url"), "gender", c.author.number("gender"),
                    "type", c.type, "comment", c.text, "createTime", c.time));
        }
        return Json.ok("ok", Json.obj("data", data));
    }

    /** exercises_id, comment: the user's evaluation gets its new text, once (-1 after that, or with none). */
    private Reply modifyEvaluation(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        Set s = sets.get(r.param("exercises_id"));
        Comment c = s == null ? null : commentOf(s, a);
        if (c == null) {
            return Json.fail(-1, "您还没有评价该习题集");
        }
        if (c.modified) {
            return Json.fail(-1, "评语只能修改一次");
        }
        c.text = r.param("comment");
        c.modified = true;
        return Json.ok("ok");
    }

    /**
     * subject_id (1 数学 ... 9 生物 as the collection screen numbers them, matched by name to the
     * special's subject; empty for all), page_no: the user's collected specials, latest collected first.
     */
    private Reply collections(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        int subject = r.intParam("subject_id", 0);
        List<Trends.Special> list = new ArrayList<>();
        for (String id : collectedBy(a)) {
            Trends.Special s = trends.special(id);
            if (s != null && (subject < 1 || subject > SUBJECTS.length || SUBJECTS[subject - 1].equals(subjectName(s.subject)))) {
                list.add(0, s);
            }
        }
        List<Object> page = new ArrayList<>();
        for (Trends.Special s : page(list, r.intParam("page_no", 1), PAGE)) {
            page.add(Json.obj("id", Integer.parseInt(s.id), "title", s.title, "content", s.content, "title_url", "",
                    "status", offline.contains(s.id) ? 0 : 2, "update_time", System.currentTimeMillis(),
                    "special_id", Integer.parseInt(s.id), "type", 1));
        }
        return Json.ok("ok", page);
    }

    /** special_id: whether the user collected it. */
    private Reply hasCollect(Request r) {
        Accounts.Account a = accounts.user(r);
        return Json.ok("ok", Json.obj("collect", a != null && collectedBy(a).contains(r.param("special_id"))));
    }

    /** special_id, collect_type (1 collect, 2 uncollect). */
    private Reply collect(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        String id = r.param("special_id");
        if (trends.special(id) == null) {
            return Json.fail(1, "专题不存在");
        }
        collectedBy(a).remove(id);
        if (r.intParam("collect_type", 0) == 1) {
            collectedBy(a).add(id);
        }
        return Json.ok("ok");
    }

    /** specialId: one more share of the special (status "0", AddSpecialShareCountMode). */
    private Reply share(Request r) {
        String id = r.param("specialId");
        if (trends.special(id) == null) {
            return Reply.json(Json.obj("status", "1", "msg", "专题不存在"));
        }
        shares.put(id, shareCount(id) + 1);
        return Reply.json(Json.obj("status", "0", "msg", "ok"));
    }

    /** specialId, pageNo, count: the comments on the special, newest first (status "0"). */
    private Reply replies(Request r) {
        if (trends.special(r.param("specialId")) == null) {
            return Reply.json(Json.obj("status", "1", "msg", "专题不存在"));
        }
        List<Comment> list = new ArrayList<>(repliesOf(r.param("specialId")));
        Collections.reverse(list);
        List<Object> page = new ArrayList<>();
        for (Comment c : page(list, r.intParam("pageNo", 1), r.intParam("count", PAGE))) {
            page.add(Json.obj("loginname", c.author.text("name").isEmpty() ? c.author.mobile : c.author.text("name"),
                    "profileImageUrl", c.author.text("profile_image_url"), "content", c.text,
                    "gender", c.author.number("gender"), "replyTime", String.valueOf(c.time)));
        }
        return Reply.json(Json.obj("status", "0", "result", page));
    }

    /** specialId, specialContent: the user's comment on the special. */
    private Reply reply(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        if (trends.special(r.param("specialId")) == null || r.param("specialContent").trim().isEmpty()) {
            return Reply.json(Json.obj("status", "1", "msg", "评论失败"));
        }
        repliesOf(r.param("specialId")).add(new Comment(a, 0, r.param("specialContent")));
        return Reply.json(Json.obj("status", "0", "msg", "ok"));
    }

    /**
     * token (none in a shared link), specialId: the special's page in JsBridgeActivity's web view,
     * drawn from what is stored: its text, praise, comment and share counts, and each set holding
     * its explanations, with the teacher, the price (in whole yuan, as the app charges it) and each explanation's kind. With a live
     * session the page shows the user's praise (a button that sends /api/special/praise) and
     * whether the user bought each set. Its buttons call the app's handlers with the data each reads.
     * An unknown special answers a short page saying so, with status 404.
     */
    private Reply specialPage(Request r) {
        Trends.Special sp = trends.special(r.param("specialId"));
        if (sp == null) {
            return Reply.bytes(404, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>专题不存在</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        Accounts.Account a = accounts.viewer(r);
        List<String> held = specials.getOrDefault(sp.id, new ArrayList<>());
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(sp.title)).append("</title></head><body><h3>").append(esc(sp.title)).append("</h3><div>")
                .append(esc(sp.content)).append("</div><div id=\"me\"></div><div>赞 <span id=\"pc\">").append(sp.praiseCount())
                .append("</span> 评论 <span id=\"rc\">").append(repliesOf(sp.id).size()).append("</span> 分享 <span id=\"sc\">")
                .append(shareCount(sp.id)).append("</span></div>");
        if (a != null) {
            b.append("<button id=\"praise\" onclick=\"praiseSpecial()\">").append(sp.praisers.contains(a.userId) ? "已赞" : "点赞").append("</button>");
        }
        b.append(button("评论", "evaluate", Json.obj("id", sp.id)))
                .append(button("分享", "share", Json.obj("id", sp.id, "title", sp.title, "description", sp.content, "banner", "")));
        for (Set s : sets.values()) {
            StringBuilder kinds = new StringBuilder();
            for (String[] q : s.questions) {
                if (held.contains(q[2])) {
                    kinds.append("<li>").append(esc(q[1])).append("：").append(audios.audio(q[2]).type == 2 ? "白板讲解" : "音频讲解").append("</li>");
                }
            }
            if (kinds.length() == 0) {
                continue;
            }
            boolean paid = mayRead(a, s);
            Map<String, Object> buy = Json.obj("exercisesId", s.id, "isFree", free(s), "price", s.price, "teacherId", s.teacherId);
            Map<String, Object> more = new LinkedHashMap<>(buy);
            more.put("isPay", paid);
            b.append("<div><h4>").append(esc(s.name)).append("</h4>").append(button("习题集详情", "toExercises", Json.obj("exercisesId", s.id)))
                    .append("<div>老师：").append(esc(s.teacherName)).append("</div>")
                    .append(button("老师主页", "toTeacherDetail", Json.obj("teacherId", s.teacherId)))
                    .append("<div>").append(free(s) ? "免费" : "价格 " + s.price / 100 + " 元")
                    .append(a == null ? "" : paid ? "，已购买" : "，未购买").append("</div>")
                    .append(paid ? "" : button("购买", "buyExercises", buy)).append("<ul>").append(kinds).append("</ul>")
                    .append(button("查看全部题目", "showMoreExercises", more));
            if (!s.videoUrl.isEmpty()) {
                b.append("<video id=\"").append(esc("v-" + s.wbId)).append("\" src=\"").append(esc(s.videoUrl)).append("\" controls></video>")
                        .append("<button onclick=\"boardFull(").append(esc(Json.write(s.wbId))).append(")\">全屏播放白板</button>");
            }
            b.append("</div>");
        }
        b.append("<script>var SP = ").append(Json.write(Json.obj("id", sp.id, "praised", a != null && sp.praisers.contains(a.userId))))
                .append(";\n").append(SPECIAL_SCRIPT).append("</script></body></html>");
        return Reply.bytes("text/html; charset=utf-8", b.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A button of the special's page that calls the app's handler with the data. */
    private static String button(String label, String handler, Object data) {
        return "<button onclick=\"bridgeCall('" + handler + "', " + esc(Json.write(data)) + ")\">" + label + "</button>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * The special page's script: the bridge's handlers (userInfoReady, evaluateSuccess, shareSuccess,
     * cancelFullScreenBoard, closeBoard, abortMedia) and the praise, posted with the session fields
     * HttpHelper.addKey adds; a failed request goes to requestFail. Its functions are named apart
     * from the window's own properties (status, name).
     */
    private static final String SPECIAL_SCRIPT = String.join("\n",
            "var B = null, U = {};",
            "function $(id) { return document.getElementById(id); }",
            "function bridgeCall(handler, data) { if (B) { B.callHandler(handler, data, function () {}); } }",
            "function addTo(id, n) { $(id).textContent = Number($(id).textContent) + n; }",
            "function postForm(path, fields, done) {",
            "  var x = new XMLHttpRequest(), body = [], k;",
            "  fields.user_agent = U.userAgent; fields.cookie = U.cookie; fields.token = U.token;",
            "  for (k in fields) { body.push(k + '=' + encodeURIComponent(fields[k] == null ? '' : fields[k])); }",
            "  x.onreadystatechange = function () {",
            "    if (x.readyState !== 4) { return; }",
            "    var r = {};",
            "    try { r = JSON.parse(x.responseText); } catch (e) { }",
            "    if (x.status === 200 && r.status === 0) { done(); }",
            "    else { bridgeCall('requestFail', {xhrStatus: x.status, dataStatus: r.status === undefined ? 0 : Number(r.status), dataMsg: r.msg || ''}); }",
            "  };",
            "  x.open('POST', 'http://webapi.example' + path, true);",
            "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');",
            "  x.send(body.join('&'));",
            "}",
            "function praiseSpecial() {",
            "  var to = SP.praised ? 0 : 1;",
            "  postForm('/api/special/praise', {special_id: SP.id, status: to}, function () {",
            "    SP.praised = to === 1; addTo('pc', to === 1 ? 1 : -1); $('praise').textContent = SP.praised ? '已赞' : '点赞';",
            "    bridgeCall('praiseChange', {praiseStatus: to});",
            "  });",
            "}",
            "function pauseMedia() { var v = document.getElementsByTagName('video'), i; for (i = 0; i < v.length; i++) { v[i].pause(); } }",
            "function boardFull(id) {",
            "  var v = $('v-' + id);",
            "  bridgeCall('fullScreenBoard', {id: id, url: v.getAttribute('src'), paused: !!v.paused, currentTime: v.currentTime || 0});",
            "}",
            "function startPage(bridge) {",
            "  if (B) { return; }",
            "  B = bridge;",
            "  var on = function (handler, fn) {",
            "    B.registerHandler(handler, function (d, respond) { fn(typeof d === 'string' && d ? JSON.parse(d) : (d || {})); if (respond) { respond('ok'); } });",
            "  };",
            "  on('userInfoReady', function (u) { U = u; $('me').textContent = u.isMember ? '会员' : ''; });",
            "  on('evaluateSuccess', function (d) { addTo('rc', d.count || 0); });",
            "  on('shareSuccess', function (d) { addTo('sc', d.count || 0); });",
            "  on('cancelFullScreenBoard', function (d) {",
            "    var v = $('v-' + d.id);",
            "    if (v) { v.currentTime = d.currentTime; if (!d.paused) { v.play(); } }",
            "  });",
            "  on('closeBoard', pauseMedia);",
            "  on('abortMedia', pauseMedia);",
            "  window.onerror = function (msg) { bridgeCall('log', {name: 'special', log: String(msg)}); };",
            "}",
            "if (window.WebViewJavascriptBridge) { startPage(window.WebViewJavascriptBridge); }",
            "document.addEventListener('WebViewJavascriptBridgeReady', function () { startPage(window.WebViewJavascriptBridge); }, false);",
            "");

    /** course_ware_id, time (ms), count: the evaluations made before time, newest first. */
    private Reply coursewareComments(Request r) {
        List<String[]> all = coursewareComments.get(r.param("course_ware_id"));
        List<Object> list = new ArrayList<>();
        long before = Long.parseLong(r.param("time").isEmpty() ? "9223372036854775807" : r.param("time"));
        for (int i = all == null ? -1 : all.size() - 1; i >= 0 && list.size() < r.intParam("count", PAGE); i--) {
            String[] c = all.get(i);
            if (Long.parseLong(c[3]) < before) {
                list.add(Json.obj("star", c[0], "content", c[1], "user_loginname", c[2], "create_time", c[3]));
            }
        }
        return Json.ok("ok", list);
    }

    // ---------------------------------------------------------------------------------------------

    /** A set as the member and bought lists show it (BdExerciseBookItem, MySubjectBookItemModel). */
    private Map<String, Object> row(Set s, Accounts.Account a) {
        Comment c = commentOf(s, a);
        boolean mine = idsBought(a).contains(s.id);
        return Json.obj("id", s.id, "setId", s.id, "name", s.name, "description", s.description,
                "teacherId", s.teacherId, "price", s.price, "type", s.type, "countAudio", s.countAudio,
                "isFree", free(s) ? 1 : 0, "isBuy", mine, "buyStatus", mine, "isPay", mine,
                "studentComment", c == null ? null : Json.obj("exercisesId", s.id, "hasComment", true,
                        "comment", c.text, "type", c.type, "createTime", c.time));
    }

    private static boolean free(Set s) {
        return s.isFree == 1 || s.price == 0;
    }

    /** Whether a comma-separated filter (empty: all) holds the id. */
    private static boolean in(String filter, int id) {
        if (filter.trim().isEmpty()) {
            return true;
        }
        for (String f : filter.split(",")) {
            if (f.trim().equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    private static <T> List<T> page(List<T> all, int pageNo, int count) {
        int size = Math.max(1, count);
        int from = Math.max(0, pageNo - 1) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size)));
    }

    private static Comment commentOf(Set s, Accounts.Account a) {
        for (Comment c : s.comments) {
            if (a != null && c.author == a) {
                return c;
            }
        }
        return null;
    }

    /** Whether the user may read the set: bought it, or used it as a member (useProduct type 2). */
    private boolean mayRead(Accounts.Account a, Set s) {
        return idsBought(a).contains(s.id) || a != null && wallet.usedBy(a).contains("2:" + s.id);
    }

    private List<String> idsBought(Accounts.Account a) {
        if (a == null) {
            return new ArrayList<>();
        }
        List<String> mine = bought.get(a.userId);
        if (mine == null) {
            mine = new ArrayList<>();
            bought.put(a.userId, mine);
        }
        return mine;
    }

    private List<Comment> repliesOf(String specialId) {
        List<Comment> list = replies.get(specialId);
        if (list == null) {
            list = new ArrayList<>();
            replies.put(specialId, list);
        }
        return list;
    }

    /** A subject's name from its dictionary id (Startup.SUBJECTS), as the specials are filed. */
    private static String subjectName(int id) {
        for (String[] s : Startup.SUBJECTS) {
            if (s[0].equals(String.valueOf(id))) {
                return s[1];
            }
        }
        return "";
    }

    private List<String> collectedBy(Accounts.Account a) {
        List<String> mine = collected.get(a.userId);
        if (mine == null) {
            mine = new ArrayList<>();
            collected.put(a.userId, mine);
        }
        return mine;
    }
}
