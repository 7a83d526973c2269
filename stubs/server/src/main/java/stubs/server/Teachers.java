/* Stands in for the app's backend (not available): teachers, their posts, album, message board and place, and who follows whom. */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Teachers, their posts and album are added by tests, as the teacher's app would create them.
 * Students follow, write on a teacher's board and comment on posts through the app; follow counts,
 * the lists and the "is followed" flags are computed from what is stored. Grades are the school
 * stages of teacher/api/student/getGradeList, subjects those of dic/getSubjects.
 */
public final class Teachers {

    static final String WEB = Accounts.WEB;
    static final String TUTOR_APP = Startup.TUTOR_APP;
    static final String TUTOR = Books.TUTOR;
    static final String STUDENT = "/teacher/api/student/";
    static final String FOLLOW = "/teacher/api/follow/";
    static final String BOARD = "/teacher/api/teacherMessage/";
    static final int BOARD_PAGE = 10;

    /** A teacher. gender 1 man, 2 woman; star 1-5; stages and subjects are dictionary ids. */
    public static final class Teacher {
        public final String id;
        public final String nickname;
        public int gender = 1;
        public int courseYear = 5;
        public int star = 4;
        public String stages = "";
        public String subjects = "";
        public String selfDescription = "";
        public String avatarUrl = "";
        public final List<String> album = new ArrayList<>();
        /** Where the teacher is (degrees), or null when the teacher shares no place. */
        public Double latitude;
        public Double longitude;

        Teacher(String id, String nickname) {
            this.id = id;
            this.nickname = nickname;
        }
    }

    /** A message on a teacher's board; replyId is the message it answers ("" for a new one). */
    static final class Message {
        final String id;
        final String teacherId;
        final String replyId;
        /** The student who wrote it, or null when the teacher did. */
        final Accounts.Account writer;
        final String content;
        final long time = System.currentTimeMillis();
        int floor;

        Message(String id, String teacherId, String replyId, Accounts.Account writer, String content) {
            this.id = id;
            this.teacherId = teacherId;
            this.replyId = replyId;
            this.writer = writer;
            this.content = content;
        }
    }

    /** A teacher's post, with its upvotes (user ids) and comments. */
    static final class Post {
        final long id;
        final String teacherId;
        final String content;
        final List<String> images;
        final long time = System.currentTimeMillis();
        final Set<String> upvotes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();

        Post(long id, String teacherId, String content, List<String> images) {
            this.id = id;
            this.teacherId = teacherId;
            this.content = content;
            this.images = images;
        }
    }

    /** A comment on a post; writer null when the teacher wrote it. */
    static final class Comment {
        final long id;
        final Accounts.Account writer;
        final String content;
        final String repliedName;
        final long time = System.currentTimeMillis();

        Comment(long id, Accounts.Account writer, String content, String repliedName) {
            this.id = id;
            this.writer = writer;
            this.content = content;
            this.repliedName = repliedName;
        }
    }

    private final Object lock;
    private final Accounts accounts;
    private final Books books;
    private final Map<String, Teacher> teachers = new LinkedHashMap<>();
    /** user id -> ids of the teachers the user follows, in the order followed. */
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final List<Message> board = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private long nextId = 1;

    Teachers(Object lock, Accounts accounts, Books books) {
        this.lock = lock;
        this.accounts = accounts;
        this.books = books;
    }

    void routes(Dispatcher d) {
        d.on(TUTOR, STUDENT + "queryTeacherWithFollow", this::detail);
        d.on(TUTOR_APP, STUDENT + "getAlbumList", this::album);
        d.on(TUTOR_APP, STUDENT + "queryUnFollowedTeachers", this::unfollowed);
        d.on(TUTOR_APP, STUDENT + "queryTeacherWithUserId", this::search);
        d.on(TUTOR_APP, STUDENT + "getRecommTeacher", this::rank);
        d.on(TUTOR_APP, FOLLOW + "add", r -> follow(r, true));
        d.on(TUTOR_APP, FOLLOW + "cancel", r -> follow(r, false));
        d.on(TUTOR_APP, FOLLOW + "addAll", this::followAll);
        d.on(TUTOR_APP, FOLLOW + "getFollowListByUserId", this::followList);
        d.on(TUTOR_APP, FOLLOW + "getFeudQuestListByFollow", this::followList);
        d.on(WEB, FOLLOW + "getTotalFollowedByUserId", this::followCount);
        d.on(TUTOR_APP, "/teacher/api/teacherLocation/getNearTeacherList", this::nearby);
        d.on(TUTOR_APP, BOARD + "summaryTeacherMessageForStudent", this::boardSummary);
        d.on(TUTOR_APP, BOARD + "firstPageTeacherMessageForStudent", r -> boardFirst(r, ""));
        d.on(TUTOR_APP, BOARD + "nextPageTeacherMessageForStudent", r -> boardNext(r, ""));
        d.on(TUTOR_APP, BOARD + "firstPageReplyMessageForStudent", r -> boardFirst(r, r.param("replyId")));
        d.on(TUTOR_APP, BOARD + "nextPageReplyMessageForStudent", r -> boardNext(r, r.param("replyId")));
        d.on(TUTOR_APP, BOARD + "addTeacherMessageForStudent", this::boardAdd);
        d.on(TUTOR_APP, BOARD + "removeStudentMessage", this::boardRemove);
        d.on(WEB, "/api/trend/teacherTrend", this::teacherPosts);
        d.on(WEB, STUDENT + "dynamic/listDynamicByIds", this::postsByIds);
        d.on(WEB, STUDENT + "dynamicmessage/listMessage", this::comments);
        d.on(WEB, STUDENT + "dynamicmessage/addMessage", this::addComment);
        d.on(WEB, STUDENT + "dynamicmessage/removeMessage", this::removeComment);
        d.on(WEB, STUDENT + "dynamicupvote/addUpvote", r -> upvote(r, true));
        d.on(WEB, STUDENT + "dynamicupvote/removeUpvote", r -> upvote(r, false));
    }

    // ---------------------------------------------------------------------------------------------
    // For tests: what the teacher's app and other students do
    // ---------------------------------------------------------------------------------------------

    /** Adds a teacher; the caller sets the other fields on the returned object (under no lock). */
    public Teacher addTeacher(String id, String nickname, String stages, String subjects) {
        synchronized (lock) {
            Teacher t = new Teacher(id, nickname);
            t.stages = stages;
            t.subjects = subjects;
            teachers.put(id, t);
            return t;
        }
    }

    /** The teacher publishes a post; returns its id. */
    public String addPost(String teacherId, String content, String... images) {
        synchronized (lock) {
            Post p = new Post(nextId++, teacherId, content, Arrays.asList(images));
            posts.add(p);
            return String.valueOf(p.id);
        }
    }

    /**
     * A board message written by a student (mobile) or, with mobile null, by the teacher; replyId
     * "" starts a new one. Returns its id.
     */
    public String addMessage(String mobile, String teacherId, String replyId, String content) {
        synchronized (lock) {
            return write(mobile == null ? null : accounts.account(mobile), teacherId, replyId, content).id;
        }
    }

    /** A comment on a post by a student (mobile) or, with mobile null, by the teacher. */
    public void addComment(String mobile, String postId, String content) {
        synchronized (lock) {
            post(postId).comments.add(new Comment(nextId++, mobile == null ? null : accounts.account(mobile), content, null));
        }
    }

    /** The user follows the teacher, as through the app. */
    public void follow(String mobile, String teacherId) {
        synchronized (lock) {
            followed(accounts.account(mobile).userId).add(teacherId);
        }
    }

    /** Ids of the teachers the user follows, in the order followed. */
    public List<String> followedBy(String mobile) {
        synchronized (lock) {
            return new ArrayList<>(followed(accounts.account(mobile).userId));
        }
    }

    /** Contents of the teacher's board messages that answer replyId ("" for new ones), oldest first. */
    public List<String> messages(String teacherId, String replyId) {
        synchronized (lock) {
            List<String> list = new ArrayList<>();
            for (Message m : thread(teacherId, replyId)) {
                list.add(m.content);
            }
            return list;
        }
    }

    /** The contents of the comments on a post, oldest first. */
    public List<String> comments(String postId) {
        synchronized (lock) {
            List<String> list = new ArrayList<>();
            for (Comment c : post(postId).comments) {
                list.add(c.content);
            }
            return list;
        }
    }

    /** How many users upvote the post. */
    public int upvotes(String postId) {
        synchronized (lock) {
            return post(postId).upvotes.size();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Teachers and follows
    // ---------------------------------------------------------------------------------------------

    /** teacherIds (comma-separated): {success, data: the pages of those that exist}. */
    private Reply detail(Request r) {
        Accounts.Account a = accounts.user(r);
        List<Object> data = new ArrayList<>();
        for (String id : r.param("teacherIds").split(",")) {
            Teacher t = teachers.get(id.trim());
            if (t != null) {
                data.add(Json.obj("nickname", t.nickname, "name", t.nickname, "avatarUrl", t.avatarUrl,
                        "gender", String.valueOf(t.gender), "courseYear", String.valueOf(t.courseYear),
                        "grades", names(t.stages, Startup.STAGES), "subjects", names(t.subjects, Startup.SUBJECTS),
                        "star", t.star, "isFollowed", String.valueOf(isFollowed(a, t.id)),
                        "selfDescription", t.selfDescription));
            }
        }
        return Reply.json(Json.obj("success", String.valueOf(!data.isEmpty()), "data", data));
    }

    private Reply album(Request r) {
        Teacher t = teachers.get(r.param("teacherId"));
        if (t == null) {
            return Json.fail(2, "老师不存在");
        }
        List<Object> list = new ArrayList<>();
        for (String url : t.album) {
            list.add(Json.obj("imgUrl", url));
        }
        return Json.ok("ok", list);
    }

    /**
     * The teachers the user does not follow, filtered by gradeId (stage) and subjectId; sortType 2
     * most messages first, 3 most followers first, 4 highest star first, else as added.
     */
    private Reply unfollowed(Request r) {
        Accounts.Account a = accounts.user(r);
        List<Teacher> list = new ArrayList<>();
        for (Teacher t : teachers.values()) {
            if (!isFollowed(a, t.id) && has(t.stages, r.param("gradeId")) && has(t.subjects, r.param("subjectId"))) {
                list.add(t);
            }
        }
        String sort = r.param("sortType");
        if ("2".equals(sort)) {
            list.sort(Comparator.comparingInt((Teacher t) -> -thread(t.id, "").size()));
        } else if ("3".equals(sort)) {
            list.sort(Comparator.comparingInt((Teacher t) -> -followers(t.id)));
        } else if ("4".equals(sort)) {
            list.sort(Comparator.comparingInt((Teacher t) -> -t.star));
        }
        return teacherPage(a, list, r);
    }

    /** name: the teachers whose name holds it. */
    private Reply search(Request r) {
        List<Teacher> list = new ArrayList<>();
        String name = r.param("name").trim();
        for (Teacher t : teachers.values()) {
            if (!name.isEmpty() && t.nickname.contains(name)) {
                list.add(t);
            }
        }
        return teacherPage(accounts.user(r), list, r);
    }

    /** studentId (empty for the asker): the teachers that student follows, in the order followed. */
    private Reply followList(Request r) {
        Accounts.Account a = accounts.user(r);
        String student = r.param("studentId");
        if (student.isEmpty()) {
            if (a == null) {
                return Accounts.notLoggedIn();
            }
            student = a.userId;
        }
        List<Teacher> list = new ArrayList<>();
        for (String id : followed(student)) {
            if (teachers.containsKey(id)) {
                list.add(teachers.get(id));
            }
        }
        return teacherPage(a, list, r);
    }

    private Reply followCount(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        return Json.ok("ok", String.valueOf(followed(a.userId).size()));
    }

    /** teacherId: the asker follows (or stops following) the teacher. */
    private Reply follow(Request r, boolean on) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        if (!teachers.containsKey(r.param("teacherId"))) {
            return Json.fail(2, "老师不存在");
        }
        if (on) {
            followed(a.userId).add(r.param("teacherId"));
        } else {
            followed(a.userId).remove(r.param("teacherId"));
        }
        return Json.ok(on ? "关注成功" : "已取消关注", "");
    }

    /** teacherIds (comma-separated): follows each known teacher the asker does not follow yet. */
    private Reply followAll(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        int added = 0;
        for (String id : r.param("teacherIds").split(",")) {
            if (teachers.containsKey(id.trim()) && followed(a.userId).add(id.trim())) {
                added++;
            }
        }
        return Json.ok("ok", added);
    }

    /** current (offset), pageSize: the teachers by followers, most first; id is the rank. */
    private Reply rank(Request r) {
        Accounts.Account a = accounts.user(r);
        List<Teacher> list = new ArrayList<>(teachers.values());
        list.sort(Comparator.comparingInt((Teacher t) -> -followers(t.id)));
        int from = Math.max(0, r.intParam("current", 0));
        int size = Math.max(1, r.intParam("pageSize", 10));
        List<Object> page = new ArrayList<>();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            Teacher t = list.get(i);
            page.add(Json.obj("id", i + 1, "teacherId", t.id, "nick", t.nickname, "avatarUrl", t.avatarUrl,
                    "grades", names(t.stages, Startup.STAGES), "subjects", names(t.subjects, Startup.SUBJECTS),
                    "followedNum", followers(t.id), "isFollowed", isFollowed(a, t.id), "isOrg", false));
        }
        return Json.ok("ok", page);
    }

    /**
     * latitude, longitude, minDistance, maxDistance (metres), count, onlyShowUnfollowed: the
     * teachers with a place in that ring, nearest first, past minDistance for a next page; totalNum
     * counts all within maxDistance.
     */
    private Reply nearby(Request r) {
        Accounts.Account a = accounts.user(r);
        double lat = Double.parseDouble(r.param("latitude"));
        double lon = Double.parseDouble(r.param("longitude"));
        double min = Double.parseDouble(r.param("minDistance"));
        double max = Double.parseDouble(r.param("maxDistance"));
        boolean unfollowedOnly = Boolean.parseBoolean(r.param("onlyShowUnfollowed"));
        List<Teacher> near = new ArrayList<>();
        Map<Teacher, Double> dist = new HashMap<>();
        for (Teacher t : teachers.values()) {
            if (t.latitude != null && !(unfollowedOnly && isFollowed(a, t.id))) {
                double d = metres(lat, lon, t.latitude, t.longitude);
                if (d <= max) {
                    near.add(t);
                    dist.put(t, d);
                }
            }
        }
        near.sort(Comparator.comparingDouble(dist::get));
        List<Object> page = new ArrayList<>();
        for (Teacher t : near) {
            double d = dist.get(t);
            if ((min <= 0 || d > min) && page.size() < r.intParam("count", 10)) {
                Map<String, Object> item = item(a, t);
                item.put("distance", d);
                page.add(item);
            }
        }
        return Json.ok("ok", Json.obj("totalNum", near.size(), "data", page));
    }

    private Reply teacherPage(Accounts.Account a, List<Teacher> list, Request r) {
        int size = Math.max(1, r.intParam("pageSize", 10));
        int from = Math.max(0, r.intParam("pageNo", 1) - 1) * size;
        List<Object> page = new ArrayList<>();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            page.add(item(a, list.get(i)));
        }
        return Json.ok("ok", page);
    }

    /** A teacher as the lists show it (TeacherItem). */
    private Map<String, Object> item(Accounts.Account a, Teacher t) {
        return Json.obj("teacherId", t.id, "nickname", t.nickname, "name", t.nickname, "avatarUrl", t.avatarUrl,
                "gender", t.gender, "courseYear", t.courseYear, "star", t.star,
                "grades", names(t.stages, Startup.STAGES), "subjects", names(t.subjects, Startup.SUBJECTS),
                "isFollowed", isFollowed(a, t.id), "isOrgTeacher", false, "messageNum", thread(t.id, "").size(),
                "audioSetNum", books.count(t.id), "goodEvalRate", "");
    }

    // ---------------------------------------------------------------------------------------------
    // The message board
    // ---------------------------------------------------------------------------------------------

    /** teacherId: the three newest messages and the board's counts. */
    private Reply boardSummary(Request r) {
        Accounts.Account a = accounts.user(r);
        List<Message> top = thread(r.param("teacherId"), "");
        List<Object> list = new ArrayList<>();
        for (Message m : top.subList(Math.max(0, top.size() - 3), top.size())) {
            list.add(message(a, m));
        }
        return Json.ok("ok", counts(r.param("teacherId"), Json.obj("messages", list)));
    }

    /** The newest page of a thread, oldest first; for replies with the message they answer on top. */
    private Reply boardFirst(Request r, String replyId) {
        Accounts.Account a = accounts.user(r);
        List<Message> all = thread(r.param("teacherId"), replyId);
        Map<String, Object> result = counts(r.param("teacherId"), Json.obj(
                "messages", messages(a, all.subList(Math.max(0, all.size() - BOARD_PAGE), all.size()))));
        if (!replyId.isEmpty()) {
            Message top = byId(replyId);
            if (top == null) {
                return Json.fail(2, "该留言已被删除");
            }
            result.put("topMessage", message(a, top));
        }
        return Json.ok("ok", result);
    }

    /** firstIdOfLastPage: the page of messages just older than that one, oldest first. */
    private Reply boardNext(Request r, String replyId) {
        List<Message> all = thread(r.param("teacherId"), replyId);
        int end = all.size();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).id.equals(r.param("firstIdOfLastPage"))) {
                end = i;
            }
        }
        return Json.ok("ok", messages(accounts.user(r), all.subList(Math.max(0, end - BOARD_PAGE), end)));
    }

    /** teacherId, content, replyId (optional): the asker writes on the board. */
    private Reply boardAdd(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        if (!teachers.containsKey(r.param("teacherId"))) {
            return Json.fail(2, "老师不存在");
        }
        if (!r.param("replyId").isEmpty() && byId(r.param("replyId")) == null) {
            return Json.fail(3, "该留言已被删除");
        }
        return Json.ok("留言成功", message(a, write(a, r.param("teacherId"), r.param("replyId"), r.param("content"))));
    }

    /** messageId: removes the asker's own message and the replies to it; another's is refused. */
    private Reply boardRemove(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        Message m = byId(r.param("messageId"));
        if (m == null) {
            return Json.fail(2, "该留言已被删除");
        }
        if (m.writer != a) {
            return Json.fail(3, "只能删除自己的留言");
        }
        board.removeIf(x -> x == m || x.replyId.equals(m.id));
        return Json.ok("删除成功", "");
    }

    private Message write(Accounts.Account writer, String teacherId, String replyId, String content) {
        Message m = new Message(String.valueOf(nextId++), teacherId, replyId, writer, content);
        List<Message> thread = thread(teacherId, replyId);
        m.floor = thread.isEmpty() ? 1 : thread.get(thread.size() - 1).floor + 1;
        board.add(m);
        return m;
    }

    private List<Message> thread(String teacherId, String replyId) {
        List<Message> list = new ArrayList<>();
        for (Message m : board) {
            if (m.teacherId.equals(teacherId) && m.replyId.equals(replyId)) {
                list.add(m);
            }
        }
        return list;
    }

    private Message byId(String id) {
        for (Message m : board) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** countMessage: all the board's messages; countReplyer: the students who wrote them. */
    private Map<String, Object> counts(String teacherId, Map<String, Object> result) {
        Set<String> writers = new LinkedHashSet<>();
        int count = 0;
        for (Message m : board) {
            if (m.teacherId.equals(teacherId)) {
                count++;
                if (m.writer != null) {
                    writers.add(m.writer.userId);
                }
            }
        }
        result.put("countMessage", count);
        result.put("countReplyer", writers.size());
        return result;
    }

    private List<Object> messages(Accounts.Account a, List<Message> list) {
        List<Object> out = new ArrayList<>();
        for (Message m : list) {
            out.add(message(a, m));
        }
        return out;
    }

    /** A message as TeacherMessageListItem reads it: type 2 the teacher's, 1 a student's. */
    private Map<String, Object> message(Accounts.Account a, Message m) {
        Teacher t = teachers.get(m.teacherId);
        Map<String, Object> o = Json.obj("id", m.id, "replyId", m.replyId, "emojiContent", m.content,
                "teacherId", m.teacherId, "teacherName", t.nickname, "teacherGender", t.gender,
                "teacherImageUrl", t.avatarUrl, "type", m.writer == null ? 2 : 1,
                "createTimeListStr", time(m.time), "createTimeDetailStr", time(m.time), "createTime", m.time,
                "updateTime", m.time, "floor", m.floor, "canDelete", a != null && m.writer == a,
                "replyCount", m.replyId.isEmpty() ? thread(m.teacherId, m.id).size() : 0);
        if (m.writer != null) {
            o.put("studentId", m.writer.userId);
            o.put("studentName", name(m.writer));
            o.put("studentGender", m.writer.number("gender"));
            o.put("studentImageUrl", m.writer.text("profile_image_url"));
        }
        return o;
    }

    // ---------------------------------------------------------------------------------------------
    // Posts
    // ---------------------------------------------------------------------------------------------

    /** teacher_id, count, id (the last one shown, empty for the newest): the teacher's posts, newest first. */
    private Reply teacherPosts(Request r) {
        Accounts.Account a = accounts.user(r);
        long before = r.param("id").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.param("id"));
        List<Object> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0 && list.size() < r.intParam("count", 30); i--) {
            Post p = posts.get(i);
            if (p.teacherId.equals(r.param("teacher_id")) && p.id < before) {
                list.add(post(a, p));
            }
        }
        return Json.ok("ok", list);
    }

    /** dynamicIds (comma-separated): those posts. */
    private Reply postsByIds(Request r) {
        Accounts.Account a = accounts.user(r);
        List<Object> list = new ArrayList<>();
        for (String id : r.param("dynamicIds").split(",")) {
            for (Post p : posts) {
                if (String.valueOf(p.id).equals(id.trim())) {
                    list.add(post(a, p));
                }
            }
        }
        return Json.ok("ok", list);
    }

    /** The posts of the teachers the user follows (with all: of every teacher), newest first, as trend items (the learning circle's "my teachers", "all teachers"). */
    List<Map<String, Object>> postsFollowedBy(Accounts.Account a, boolean all) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (all || isFollowed(a, posts.get(i).teacherId)) {
                list.add(post(a, posts.get(i)));
            }
        }
        return list;
    }

    /** The teacher as the host or subject of a trend (DynamicTeacher), or null for an unknown id. */
    Map<String, Object> card(Accounts.Account a, String teacherId) {
        Teacher t = teachers.get(teacherId);
        return t == null ? null : Json.obj("teacherId", t.id, "nickname", t.nickname, "avatarUrl", t.avatarUrl,
                "gender", String.valueOf(t.gender), "courseYear", String.valueOf(t.courseYear), "star", t.star,
                "grades", names(t.stages, Startup.STAGES), "subjects", names(t.subjects, Startup.SUBJECTS),
                "isFollowed", String.valueOf(isFollowed(a, t.id)), "messageNum", thread(t.id, "").size());
    }

    /** A post as a type-2 item of the trend lists (a teacher's post with its teacher as host). */
    private Map<String, Object> post(Accounts.Account a, Post p) {
        Teacher t = teachers.get(p.teacherId);
        Map<String, Object> host = card(a, t.id);
        Map<String, Object> data = Json.obj("id", String.valueOf(p.id), "content", p.content, "imageUrls", p.images,
                "create_time", String.valueOf(p.time), "createTimeDetailStr", time(p.time),
                "countComment", p.comments.size(), "countUpVote", p.upvotes.size(),
                "canUpVote", a != null && !p.upvotes.contains(a.userId));
        return Json.obj("type", "2", "id", String.valueOf(p.id), "teacher_trend_id", String.valueOf(p.id),
                "content", p.content, "update_time", String.valueOf(p.time),
                "title", names(t.stages, Startup.STAGES) + " " + names(t.subjects, Startup.SUBJECTS),
                "host", host, "data", data);
    }

    /** dynamicId, lastId: the comments after lastId (0 from the first), oldest first. */
    private Reply comments(Request r) {
        Accounts.Account a = accounts.user(r);
        Post p = post(r.param("dynamicId"));
        if (p == null) {
            return Json.fail(2, "该动态已被删除");
        }
        long after = r.param("lastId").isEmpty() ? 0 : Long.parseLong(r.param("lastId"));
        List<Object> list = new ArrayList<>();
        for (Comment c : p.comments) {
            if (c.id > after && list.size() < BOARD_PAGE) {
                Teacher t = teachers.get(p.teacherId);
                list.add(Json.obj("id", c.id, "type", c.writer == null ? 1 : 2,
                        "author", c.writer == null
                                ? Json.obj("gender", t.gender, "nickname", t.nickname, "avatarUrl", t.avatarUrl)
                                : Json.obj("gender", c.writer.number("gender"), "nickname", name(c.writer),
                                        "avatarUrl", c.writer.text("profile_image_url")),
                        "data", Json.obj("content", c.content, "repliedUserName", c.repliedName,
                                "createTimeDetailStr", time(c.time), "canDelete", a != null && c.writer == a)));
            }
        }
        return Json.ok("ok", list);
    }

    /** dynamicId, content, replyId (optional: the comment answered). */
    private Reply addComment(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        Post p = post(r.param("dynamicId"));
        if (p == null) {
            return Json.fail(2, "该动态已被删除");
        }
        String replied = null;
        for (Comment c : p.comments) {
            if (String.valueOf(c.id).equals(r.param("replyId"))) {
                replied = c.writer == null ? teachers.get(p.teacherId).nickname : name(c.writer);
            }
        }
        p.comments.add(new Comment(nextId++, a, r.param("content"), replied));
        return Json.ok("评论成功");
    }

    /** id: removes the asker's own comment; another's is refused. */
    private Reply removeComment(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        for (Post p : posts) {
            for (Comment c : p.comments) {
                if (String.valueOf(c.id).equals(r.param("id"))) {
                    if (c.writer != a) {
                        return Json.fail(3, "只能删除自己的评论");
                    }
                    p.comments.remove(c);
                    return Json.ok("删除成功");
                }
            }
        }
        return Json.fail(2, "该评论已被删除");
    }

    /** dynamicId: the asker upvotes the post, or takes the upvote back. */
    private Reply upvote(Request r, boolean on) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        Post p = post(r.param("dynamicId"));
        if (p == null) {
            return Json.fail(2, "该动态已被删除");
        }
        boolean changed = on ? p.upvotes.add(a.userId) : p.upvotes.remove(a.userId);
        return changed ? Json.ok("ok") : Json.fail(3, on ? "已经赞过了" : "还没有赞过");
    }

    private Post post(String id) {
        for (Post p : posts) {
            if (String.valueOf(p.id).equals(id)) {
                return p;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------

    private Set<String> followed(String userId) {
        Set<String> s = follows.get(userId);
        if (s == null) {
            s = new LinkedHashSet<>();
            follows.put(userId, s);
        }
        return s;
    }

    /** The teacher with this id, or null (the caller holds the lock). */
    Teacher teacher(String id) {
        return teachers.get(id);
    }

    boolean isFollowed(Accounts.Account a, String teacherId) {
        return a != null && followed(a.userId).contains(teacherId);
    }

    private int followers(String teacherId) {
        int n = 0;
        for (Set<String> s : follows.values()) {
            if (s.contains(teacherId)) {
                n++;
            }
        }
        return n;
    }

    /** Whether the comma-separated ids hold id; an empty id or "-1" (all) always matches. */
    private static boolean has(String ids, String id) {
        return id.isEmpty() || "-1".equals(id) || Arrays.asList(ids.split(",")).contains(id);
    }

    /** The dictionary names of comma-separated ids, joined with spaces. */
    private static String names(String ids, String[][] dictionary) {
        StringBuilder b = new StringBuilder();
        for (String id : ids.split(",")) {
            for (String[] e : dictionary) {
                if (e[0].equals(id)) {
                    b.append(b.length() == 0 ? "" : " ").append(e[1]);
                }
            }
        }
        return b.toString();
    }

    private static String name(Accounts.Account a) {
        return a.text("name").isEmpty() ? a.text("loginname") : a.text("name");
    }

    private static String time(long ms) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
