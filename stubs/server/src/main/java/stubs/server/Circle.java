/* Stands in for the app's backend (not available): the circle forum (topics, replies, supports, praise), its banners and reports. */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The entertopic / enterreply paths of webapi.example (CircleApi), answered from the topics and
 * replies users posted. A list item is {topic, author, support, reply} (PostItem): topic the
 * Post fields the app reads, author the poster's profile, support whether the asker supports it,
 * reply the asker's last reply on it (my_reply_list). Times are ms. Lists page by "page" (from 1)
 * or, for older items, by "time" (items older than it), "count" at a time.
 * <p>
 * Banners (/api/ops/banners) and report types are what the circle's editors keep: tests add
 * them with {@link #addBanner} and {@link #addReportType}; reports made are kept in order.
 */
public final class Circle {

    /** The tag_id a circle topic's item carries (the message centre's rows give it too). */
    static final int TOPIC_TAG = 2;

    /** A circle topic or a reply to one (reply: topicId set). */
    public static final class Post {
        public final String id;
        public final Accounts.Account author;
        public final String topicId;
        public final String content;
        public final List<String> images;
        public final long createtime;
        public int topType;
        public long praiseCount;
        final Set<String> supporters = new LinkedHashSet<>();

        Post(String id, Accounts.Account author, String topicId, String content, List<String> images, long createtime) {
            this.id = id;
            this.author = author;
            this.topicId = topicId;
            this.content = content;
            this.images = images;
            this.createtime = createtime;
        }

        public int supportCount() {
            return supporters.size();
        }
    }

    private final Object lock;
    private final Accounts accounts;
    private final Messages messages;
    private final Trends trends;
    private final Map<String, Post> topics = new LinkedHashMap<>();
    private final Map<String, Post> replies = new LinkedHashMap<>();
    private final List<Object> banners = new ArrayList<>();
    private final Map<String, List<Object>> reportTypes = new LinkedHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private int nextId = 1;
    private long lastTime;

    Circle(Object lock, Accounts accounts, Messages messages, Trends trends) {
        this.lock = lock;
        this.accounts = accounts;
        this.messages = messages;
        this.trends = trends;
        trends.circle = this;
        messages.circle = this;
    }

    void routes(Dispatcher d) {
        d.on(Accounts.WEB, "/api/entertopic/list_v2", this::list);
        d.on(Accounts.WEB, "/api/entertopic/my", this::mine);
        d.on(Accounts.WEB, "/api/entertopic/ofUser", this::ofUser);
        d.on(Accounts.WEB, "/api/entertopic/my_reply_list", this::myReplied);
        d.on(Accounts.WEB, "/api/entertopic/my_support_list", this::mySupported);
        d.on(Accounts.WEB, "/api/entertopic/create_v3", this::create);
        d.on(Accounts.WEB, "/api/entertopic/delete", this::delete);
        d.on(Accounts.WEB, "/api/entertopic/support", this::support);
        d.on(Accounts.WEB, "/api/entertopic/praise", this::praise);
        d.on(Accounts.WEB, "/api/enterreply/list", this::replyList);
        d.on(Accounts.WEB, "/api/enterreply/create", this::reply);
        d.on(Accounts.WEB, "/api/enterreply/delete", this::deleteReply);
        d.on(Accounts.WEB, "/api/ops/banners", this::banners);
        d.on(Accounts.WEB, "/api/report/list", this::reportTypes);
        d.on(Accounts.WEB, "/api/topic/report", this::report);
    }

    // ---------------------------------------------------------------------------------------------
    // For tests: what other users and the circle's editors did

    /** A topic posted by the account (as another student's app posts it); returns its id. */
    public String addTopic(String mobile, String content, String... images) {
        synchronized (lock) {
            return newTopic(account(mobile), content, Arrays.asList(images)).id;
        }
    }

    /** A reply by the account to a topic; returns its id. */
    public String addReply(String mobile, String topicId, String content) {
        synchronized (lock) {
            return newReply(account(mobile), topics.get(topicId), content, "").id;
        }
    }

    /** Marks a topic with the yellow star (top_type 5), which the star tab lists. */
    public void star(String topicId) {
        synchronized (lock) {
            topics.get(topicId).topType = 5;
        }
    }

    public void support(String mobile, String topicId) {
        synchronized (lock) {
            topics.get(topicId).supporters.add(account(mobile).userId);
        }
    }

    /** The topic is deleted, as its author's app deletes it. */
    public void deleteTopic(String topicId) {
        synchronized (lock) {
            Post p = topics.remove(topicId);
            replies.values().removeIf(reply -> reply.topicId.equals(topicId));
            p.author.topicCount--;
        }
    }

    /** The topic with this id, or null once deleted. */
    public Post topic(String id) {
        synchronized (lock) {
            return topics.get(id);
        }
    }

    /** The topics, newest first. */
    public List<Post> topics() {
        synchronized (lock) {
            List<Post> all = new ArrayList<>(topics.values());
            Collections.reverse(all);
            return all;
        }
    }

    /** The replies of a topic, oldest first. */
    public List<Post> replies(String topicId) {
        synchronized (lock) {
            List<Post> list = new ArrayList<>();
            for (Post p : replies.values()) {
                if (p.topicId.equals(topicId)) {
                    list.add(p);
                }
            }
            return list;
        }
    }

    /** A banner of the hot-activities list: name, picture and the page it opens. */
    public void addBanner(String name, String pictureUrl, String url) {
        synchronized (lock) {
            banners.add(Json.obj("_id", "b" + (nextId++), "name", name, "picture_url", pictureUrl, "url", url));
        }
    }

    /** A reason users may give when reporting a topic of this kind ("1" study, "2" circle). */
    public void addReportType(String topicType, int id, String name) {
        synchronized (lock) {
            List<Object> list = reportTypes.get(topicType);
            if (list == null) {
                list = new ArrayList<>();
                reportTypes.put(topicType, list);
            }
            list.add(Json.obj("_id", id, "name", name));
        }
    }

    /** Reports made, as "topictype/topicid/reporttype/user id". */
    public List<String> reports() {
        synchronized (lock) {
            return new ArrayList<>(reports);
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** type 2; order_type 2 hot (most supported, then most replied), 1 new, 5 starred. */
    private Reply list(Request r) {
        Accounts.Account me = accounts.user(r);
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (!"5".equals(r.param("order_type")) || p.topType == 5) {
                list.add(p);
            }
        }
        if ("2".equals(r.param("order_type"))) {
            list.sort(Comparator.comparingInt((Post p) -> -p.supportCount()).thenComparingInt(p -> -replyCount(p)));
        }
        return page(r, list, me, false);
    }

    private Reply mine(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        return page(r, byAuthor(me.userId), me, false);
    }

    /** author_id: that user's topics. */
    private Reply ofUser(Request r) {
        return page(r, byAuthor(r.param("author_id")), accounts.user(r), false);
    }

    private Reply myReplied(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        Set<Post> list = new LinkedHashSet<>();
        List<Post> all = new ArrayList<>(replies.values());
        Collections.reverse(all);
        for (Post reply : all) {
            if (reply.author == me && topics.containsKey(reply.topicId)) {
                list.add(topics.get(reply.topicId));
            }
        }
        return page(r, new ArrayList<>(list), me, true);
    }

    private Reply mySupported(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (p.supporters.contains(me.userId)) {
                list.add(p);
            }
        }
        return page(r, list, me, false);
    }

    /** content, image_urls (comma-separated, from uploadupy_v2), sourcetype, publish_trend "1": also to the learning circle's feed. */
    private Reply create(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        String urls = r.param("image_urls").trim();
        Post p = newTopic(me, r.param("content"), urls.isEmpty() ? new ArrayList<String>() : Arrays.asList(urls.split(",")));
        if ("1".equals(r.param("publish_trend"))) {
            trends.addPost(p);
        }
        return Json.ok("发帖成功");
    }

    /** topic_id: only its author may delete it (2 otherwise); its replies go with it. */
    private Reply delete(Request r) {
        Accounts.Account me = accounts.user(r);
        Post p = topics.get(r.param("topic_id"));
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        if (p == null) {
            return Json.fail(1, "帖子不存在");
        }
        if (p.author != me) {
            return Json.fail(2, "只能删除自己的帖子");
        }
        deleteTopic(p.id);
        return Json.ok("删除成功");
    }

    /** topic_id, type 1 support / 2 take it back. */
    private Reply support(Request r) {
        Accounts.Account me = accounts.user(r);
        Post p = topics.get(r.param("topic_id"));
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        if (p == null) {
            return Json.fail(1, "帖子不存在");
        }
        if ("2".equals(r.param("type"))) {
            p.supporters.remove(me.userId);
        } else {
            p.supporters.add(me.userId);
        }
        return Json.ok("ok");
    }

    /** topic_counts: [{topic_id, count}], taps gathered by the app; answers the first topic's praise_count. */
    private Reply praise(Request r) {
        JsonArray counts = new Gson().fromJson(r.param("topic_counts"), JsonArray.class);
        long first = -1;
        for (JsonElement e : counts) {
            JsonObject o = e.getAsJsonObject();
            Post p = topics.get(o.get("topic_id").getAsString());
            if (p != null) {
                p.praiseCount += o.get("count").getAsInt();
                first = first < 0 ? p.praiseCount : first;
            }
        }
        return Json.ok("ok", Json.obj("praise_count", Math.max(first, 0)));
    }

    /** topic_id, type 1 newest / 2 older than time, count: {topics: [the topic], replies, total}. */
    private Reply replyList(Request r) {
        Post topic = topics.get(r.param("topic_id"));
        if (topic == null) {
            return Json.fail(1, "帖子已被删除");
        }
        Accounts.Account me = accounts.user(r);
        List<Post> list = replies(topic.id);
        Collections.reverse(list);
        long time = "2".equals(r.param("type")) ? Long.parseLong(r.param("time")) : Long.MAX_VALUE;
        List<Object> page = new ArrayList<>();
        for (Post p : list) {
            if (p.createtime < time && page.size() < r.intParam("count", 10)) {
                page.add(Json.obj("reply", post(p), "author", author(p.author)));
            }
        }
        return Json.ok("ok", Json.obj("total", list.size(), "topics", Collections.singletonList(item(topic, me, false)),
                "replies", page));
    }

    /** topic_id, content, image_url, reply_id (the reply answered, if any). */
    private Reply reply(Request r) {
        Accounts.Account me = accounts.user(r);
        Post topic = topics.get(r.param("topic_id"));
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        if (topic == null) {
            return Json.fail(1, "帖子已被删除");
        }
        newReply(me, topic, r.param("content"), r.param("image_url"));
        return Json.ok("回复成功");
    }

    /** reply_id: its author or the topic's author may delete it. */
    private Reply deleteReply(Request r) {
        Accounts.Account me = accounts.user(r);
        Post p = replies.get(r.param("reply_id"));
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        if (p == null) {
            return Json.fail(1, "回复不存在");
        }
        Post topic = topics.get(p.topicId);
        if (p.author != me && (topic == null || topic.author != me)) {
            return Json.fail(2, "只能删除自己的回复");
        }
        replies.remove(p.id);
        return Json.ok("删除成功");
    }

    private Reply banners(Request r) {
        return Reply.json(Json.obj("status", 0, "msg", "ok", "banners", new ArrayList<>(banners)));
    }

    /** topictype: the reasons for that kind of topic. */
    private Reply reportTypes(Request r) {
        List<Object> list = reportTypes.get(r.param("topictype"));
        return Json.ok("ok", list == null ? new ArrayList<>() : new ArrayList<>(list));
    }

    /** topictype, topicid, reporttype. */
    private Reply report(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        reports.add(r.param("topictype") + "/" + r.param("topicid") + "/" + r.param("reporttype") + "/" + me.userId);
        return Json.ok("举报成功");
    }

    // ---------------------------------------------------------------------------------------------

    private Post newTopic(Accounts.Account author, String content, List<String> images) {
        Post p = new Post("t" + (nextId++), author, null, content, new ArrayList<>(images), now());
        topics.put(p.id, p);
        author.topicCount++;
        return p;
    }

    private Post newReply(Accounts.Account author, Post topic, String content, String image) {
        List<String> images = image.isEmpty() ? new ArrayList<String>() : Collections.singletonList(image);
        Post p = new Post("r" + (nextId++), author, topic.id, content, images, now());
        replies.put(p.id, p);
        if (topic.author != author) { // the topic's author is told: message centre section 3, push 1010
            messages.add(topic.author.mobile, 3, 1010, author.mobile, topic.id, topic.content, content);
        }
        return p;
    }

    /** Distinct, increasing times, so paging by time never skips an item. */
    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private List<Post> newestFirst() {
        List<Post> all = new ArrayList<>(topics.values());
        Collections.reverse(all);
        return all;
    }

    private List<Post> byAuthor(String userId) {
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (p.author.userId.equals(userId)) {
                list.add(p);
            }
        }
        return list;
    }

    private int replyCount(Post topic) {
        return replies(topic.id).size();
    }

    private Reply page(Request r, List<Post> list, Accounts.Account me, boolean withMyReply) {
        int count = Math.max(1, r.intParam("count", 10));
        List<Post> chosen = new ArrayList<>();
        if (r.has("time")) {
            long time = Long.parseLong(r.param("time"));
            for (Post p : list) {
                if (p.createtime < time && chosen.size() < count) {
                    chosen.add(p);
                }
            }
        } else {
            int from = Math.max(0, r.intParam("page", 1) - 1) * count;
            chosen = list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
        }
        List<Object> items = new ArrayList<>();
        for (Post p : chosen) {
            items.add(item(p, me, withMyReply));
        }
        return Json.ok("ok", Json.obj("total", list.size(), "topics", items));
    }

    private Map<String, Object> item(Post topic, Accounts.Account me, boolean withMyReply) {
        Map<String, Object> item = Json.obj("topic", post(topic), "author", author(topic.author),
                "support", me != null && topic.supporters.contains(me.userId));
        if (withMyReply) {
            for (Post reply : replies(topic.id)) {
                if (reply.author == me) {
                    item.put("reply", post(reply));
                }
            }
        }
        return item;
    }

    private Map<String, Object> post(Post p) {
        return Json.obj("_id", p.id, "author_id", p.author.userId, "content", p.content,
                "createtime", p.createtime, "lastmodify", p.createtime, "image_urls", p.images,
                "image_url", p.images.isEmpty() ? "" : p.images.get(0), "reply_count", p.topicId == null ? replyCount(p) : 0,
                "support_count", p.supportCount(), "praise_count", p.praiseCount, "top_type", p.topType,
                "tag_id", TOPIC_TAG, "title", "");
    }

    static Map<String, Object> author(Accounts.Account a) {
        return Json.obj("_id", a.userId, "loginname", a.text("loginname"), "name", a.text("loginname"),
                "edu_grade", a.text("edu_grade"), "edu_school", a.text("edu_school"), "gender", a.number("gender"),
                "profile_image_url", a.text("profile_image_url"), "is_friend", "0");
    }

    private Accounts.Account account(String mobile) {
        Accounts.Account a = accounts.account(mobile);
        if (a == null) {
            throw new IllegalArgumentException("no account " + mobile);
        }
        return a;
    }
}
