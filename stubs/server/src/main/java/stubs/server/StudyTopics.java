/* Stands in for the app's backend (not available): study topics (questions students ask for score), their answers and accepting one. */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The studytopic / studyreply paths of webapi.example (GetPostListApi, GetSubjectDetailListApi,
 * GetPostReplyDetailListApiQin, GetGradeSubjectApi). A topic is answered in threads, one per
 * answerer: the answerer's replies and the author's replies to that answerer (reply_user_id). The
 * author may accept one answerer, once; the answerer's accept_count goes up. List items are
 * {topic: TopicNew, author: AuthorNew}; every value is a string, as those models read them.
 */
public final class StudyTopics {

    /** A study topic or a reply in one of its threads (thread: the answerer's user id). */
    public static final class Post {
        public final String id;
        public final Accounts.Account author;
        public final String content;
        public final String imageUrl;
        public final String grade;
        public final String subject;
        public final int score;
        public final long createtime;
        public final String thread;
        public String bestReplyUserId = "";
        long lastmodify;

        Post(String id, Accounts.Account author, String content, String imageUrl, String grade, String subject,
             int score, long createtime, String thread) {
            this.id = id;
            this.author = author;
            this.content = content;
            this.imageUrl = imageUrl;
            this.grade = grade;
            this.subject = subject;
            this.score = score;
            this.createtime = createtime;
            this.lastmodify = createtime;
            this.thread = thread;
        }
    }

    private final Object lock;
    private final Accounts accounts;
    private final Messages messages;
    private final Map<String, Post> topics = new LinkedHashMap<>();
    /** topic id -> its replies, oldest first. */
    private final Map<String, List<Post>> replies = new LinkedHashMap<>();
    private int nextId = 1;
    private long lastTime;

    StudyTopics(Object lock, Accounts accounts, Messages messages) {
        this.lock = lock;
        this.accounts = accounts;
        this.messages = messages;
        messages.studyTopics = this;
    }

    void routes(Dispatcher d) {
        d.on(Accounts.WEB, "/api/studytopic/list", this::list);
        d.on(Accounts.WEB, "/api/studytopic/myreplylist_v2", this::myAnswered);
        d.on(Accounts.WEB, "/api/studytopic/myasklist", this::myAsked);
        d.on(Accounts.WEB, "/api/studytopic/create", this::create);
        d.on(Accounts.WEB, "/api/studytopic/accept", this::accept);
        d.on(Accounts.WEB, "/api/studyreply/myaskauthorlist", this::answers);
        d.on(Accounts.WEB, "/api/studyreply/replylist", this::thread);
        d.on(Accounts.WEB, "/api/studyreply/create", this::reply);
    }

    // ---------------------------------------------------------------------------------------------
    // For tests: what other students asked and answered

    /** A topic the account asks, with its grade and subject ids and the score it offers; returns its id. */
    public String ask(String mobile, String content, String grade, String subject, int score) {
        synchronized (lock) {
            Post p = new Post("s" + (nextId++), account(mobile), content, "", grade, subject, score, now(), null);
            topics.put(p.id, p);
            replies.put(p.id, new ArrayList<Post>());
            return p.id;
        }
    }

    /** The account answers a topic (in its own thread); returns the reply's id. */
    public String answer(String mobile, String topicId, String content) {
        synchronized (lock) {
            Accounts.Account a = account(mobile);
            return addReply(topics.get(topicId), a, a.userId, content, "").id;
        }
    }

    /** The topic with this id. */
    public Post topic(String id) {
        synchronized (lock) {
            return topics.get(id);
        }
    }

    /** The replies of a topic, oldest first. */
    public List<Post> replies(String topicId) {
        synchronized (lock) {
            return new ArrayList<>(replies.get(topicId));
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * type 1 newest / 2 older than time, count, grade and subject ("0" any), replystatus ("0" any,
     * "1" not yet answered, "2" answered).
     */
    private Reply list(Request r) {
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            boolean answered = !answerers(p).isEmpty();
            if (matches(r.param("grade"), p.grade) && matches(r.param("subject"), p.subject)
                    && ("1".equals(r.param("replystatus")) ? !answered : !"2".equals(r.param("replystatus")) || answered)) {
                list.add(p);
            }
        }
        return Json.ok("ok", Json.obj("total", "" + list.size(), "topics", items(olderPage(r, list, false), accounts.user(r))));
    }

    /** count, pageno: the topics the asker answered, latest first. */
    private Reply myAnswered(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (answerers(p).contains(me.userId)) {
                list.add(p);
            }
        }
        int count = Math.max(1, r.intParam("count", 10));
        int from = Math.max(0, r.intParam("pageno", 1) - 1) * count;
        List<Post> page = list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
        return Json.ok("ok", Json.obj("total", "" + list.size(), "topics", items(page, me)));
    }

    /** type, count, time: the asker's topics, last changed first (paged by lastmodify). */
    private Reply myAsked(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (p.author == me) {
                list.add(p);
            }
        }
        list.sort((a, b) -> Long.compare(b.lastmodify, a.lastmodify));
        List<Object> topicsOnly = new ArrayList<>();
        for (Post p : olderPage(r, list, true)) {
            topicsOnly.add(topic(p, me));
        }
        return Json.ok("ok", Json.obj("total", "" + list.size(), "topics", topicsOnly));
    }

    /** content, image_url, grade, subject, image_id (the photographed question). */
    private Reply create(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        Post p = new Post("s" + (nextId++), me, r.param("content"), r.param("image_url"), r.param("grade"),
                r.param("subject"), 0, now(), null);
        topics.put(p.id, p);
        replies.put(p.id, new ArrayList<Post>());
        return Json.ok("发布成功");
    }

    /** topic_id, user_id (the answerer): only the topic's author, only once, only someone who answered. */
    private Reply accept(Request r) {
        Accounts.Account me = accounts.user(r);
        Post p = topics.get(r.param("topic_id"));
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        if (p == null) {
            return Json.fail(1, "问题不存在");
        }
        if (p.author != me) {
            return Json.fail(2, "只有提问者可以采纳");
        }
        if (!p.bestReplyUserId.isEmpty()) {
            return Json.fail(3, "已经采纳过了");
        }
        if (!answerers(p).contains(r.param("user_id"))) {
            return Json.fail(4, "该用户没有回答");
        }
        p.bestReplyUserId = r.param("user_id");
        p.lastmodify = now();
        for (Post reply : replies.get(p.id)) {
            if (reply.author.userId.equals(p.bestReplyUserId)) {
                reply.author.acceptCount++;
                break;
            }
        }
        return Json.ok("采纳成功");
    }

    /** topic_id, pageno, count: the topic and the latest reply of each answerer, latest first. */
    private Reply answers(Request r) {
        Post p = topics.get(r.param("topic_id"));
        if (p == null) {
            return Json.fail(1, "问题不存在");
        }
        Map<String, Post> latest = new LinkedHashMap<>();
        for (Post reply : replies.get(p.id)) {
            if (reply.author != p.author) {
                latest.remove(reply.thread);
                latest.put(reply.thread, reply);
            }
        }
        List<Post> list = new ArrayList<>(latest.values());
        Collections.reverse(list);
        int count = Math.max(1, r.intParam("count", 10));
        int from = Math.max(0, r.intParam("pageno", 1) - 1) * count;
        return detail(p, list.subList(Math.min(from, list.size()), Math.min(from + count, list.size())), accounts.user(r));
    }

    /** topic_id, user_id (the answerer), type 1 newest / 2 older than time, count: that thread. */
    private Reply thread(Request r) {
        Post p = topics.get(r.param("topic_id"));
        if (p == null) {
            return Json.fail(1, "问题不存在");
        }
        List<Post> list = new ArrayList<>();
        for (Post reply : replies.get(p.id)) {
            if (reply.thread.equals(r.param("user_id"))) {
                list.add(reply);
            }
        }
        Collections.reverse(list);
        return detail(p, olderPage(r, list, false), accounts.user(r));
    }

    /** topic_id, content, image_url, reply_user_id: the author answers in that user's thread, others in their own. */
    private Reply reply(Request r) {
        Accounts.Account me = accounts.user(r);
        Post p = topics.get(r.param("topic_id"));
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        if (p == null) {
            return Json.fail(1, "问题不存在");
        }
        String thread = me == p.author ? r.param("reply_user_id") : me.userId;
        if (thread.isEmpty() || thread.equals(p.author.userId)) {
            return Json.fail(2, "不能回答自己的问题");
        }
        addReply(p, me, thread, r.param("content"), r.param("image_url"));
        return Json.ok("回复成功");
    }

    // ---------------------------------------------------------------------------------------------

    private Post addReply(Post topic, Accounts.Account author, String thread, String content, String image) {
        Post reply = new Post("a" + (nextId++), author, content, image, topic.grade, topic.subject, topic.score, now(), thread);
        replies.get(topic.id).add(reply);
        topic.lastmodify = reply.createtime;
        for (Post other : replies.get(topic.id)) {
            if (author != topic.author) { // the asker is told of the answer: message centre section 1, push 3010
                messages.add(topic.author.mobile, 1, 3010, author.mobile, topic.id, topic.content, content);
                break;
            } else if (other.author.userId.equals(thread)) { // the answerer, of the asker's reply: section 2, push 3040
                messages.add(other.author.mobile, 2, 3040, author.mobile, topic.id, topic.content, content);
                break;
            }
        }
        return reply;
    }

    private Reply detail(Post topic, List<Post> page, Accounts.Account me) {
        List<Object> list = new ArrayList<>();
        for (Post reply : page) {
            list.add(Json.obj("reply", Json.obj("_id", reply.id, "author_id", reply.author.userId,
                    "content", reply.content, "image_url", reply.imageUrl, "createtime", "" + reply.createtime,
                    "lastmodify", "" + reply.createtime, "is_accept", "" + reply.thread.equals(topic.bestReplyUserId),
                    "accept_time", "", "best_reply_userId", topic.bestReplyUserId, "post_score", "" + topic.score,
                    "score", "" + topic.score, "grade", topic.grade, "subject", topic.subject),
                    "author", author(reply.author)));
        }
        return Json.ok("ok", Json.obj("total", "" + answerers(topic).size(),
                "topics", items(Collections.singletonList(topic), me), "replies", list));
    }

    private List<Object> items(List<Post> page, Accounts.Account me) {
        List<Object> list = new ArrayList<>();
        for (Post p : page) {
            list.add(Json.obj("topic", topic(p, me), "author", author(p.author)));
        }
        return list;
    }

    private Map<String, Object> topic(Post p, Accounts.Account me) {
        int replyCount = replies.get(p.id).size();
        return Json.obj("_id", p.id, "author_id", p.author.userId, "content", p.content, "image_url", p.imageUrl,
                "grade", p.grade, "subject", p.subject, "score", "" + p.score, "createtime", "" + p.createtime,
                "lastmodify", "" + p.lastmodify, "is_accept", "" + !p.bestReplyUserId.isEmpty(), "accept_time", "",
                "best_reply_userid", p.bestReplyUserId, "isself", "" + (p.author == me), "top_type", "0",
                "outtime", "", "reply_user_count", "" + answerers(p).size(), "reply_count", "" + replyCount, "url", "");
    }

    private static Map<String, Object> author(Accounts.Account a) {
        return Json.obj("_id", a.userId, "name", a.text("loginname"), "loginname", a.text("loginname"),
                "gender", "" + a.number("gender"), "edu_grade", a.text("edu_grade"),
                "profile_image_url", a.text("profile_image_url"));
    }

    private Set<String> answerers(Post topic) {
        Set<String> ids = new LinkedHashSet<>();
        for (Post reply : replies.get(topic.id)) {
            ids.add(reply.thread);
        }
        return ids;
    }

    /** type 2 with time: items older than time (by lastmodify when byLastmodify), count at most. */
    private static List<Post> olderPage(Request r, List<Post> list, boolean byLastmodify) {
        long time = "2".equals(r.param("type")) ? Long.parseLong(r.param("time")) : Long.MAX_VALUE;
        List<Post> page = new ArrayList<>();
        for (Post p : list) {
            if ((byLastmodify ? p.lastmodify : p.createtime) < time && page.size() < Math.max(1, r.intParam("count", 10))) {
                page.add(p);
            }
        }
        return page;
    }

    private static boolean matches(String wanted, String value) {
        return wanted.isEmpty() || "0".equals(wanted) || wanted.equals(value);
    }

    private List<Post> newestFirst() {
        List<Post> all = new ArrayList<>(topics.values());
        Collections.reverse(all);
        return all;
    }

    /** Distinct, increasing times, so paging by time never skips an item. */
    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private Accounts.Account account(String mobile) {
        Accounts.Account a = accounts.account(mobile);
        if (a == null) {
            throw new IllegalArgumentException("no account " + mobile);
        }
        return a;
    }
}
