/* Stands in for the app's backend (not available): the message centre (replies and events for a user, unread counts) and the user's notification switches. */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A message is kept for the user it is for, in one of MessageListApi's sections (1 replies to my
 * questions, 2 news on my answers, 3 replies to my circle posts), and pushed to that user's device
 * through the push server as the NOTIFICATION_COMMAND of its type (3010 a new answer, 3040 my
 * answer, 1010 a circle reply...). Listing a section reads its messages; a row tells what the
 * stored topic it is about says at that time (see {@link #row}).
 */
public final class Messages {

    static final String WEB = Accounts.WEB;
    /** userSysConfig's sys_config_type (MessageNotifyActivity) -> the profile switch it sets. */
    private static final String[] CONFIG_TYPES = {"", "score_push_config", "question_answer_voice_config",
            "operation_push_config", "hottopic_push_config", "my_entertopic_msg_config",
            "my_answer_msg_config", "my_ask_msg_config", "communication_msg_config", "hotspecial_push_config"};

    private static final class Message {
        final String id;
        final Accounts.Account to;
        final int section;
        final Map<String, Object> row;
        boolean read;

        Message(String id, Accounts.Account to, int section, Map<String, Object> row) {
            this.id = id;
            this.to = to;
            this.section = section;
            this.row = row;
        }
    }

    private final Object lock;
    private final Accounts accounts;
    private final PushServer push;
    private final List<Message> messages = new ArrayList<>();
    private long clock;
    /** Set by Circle and StudyTopics, whose topics the messages are about. */
    Circle circle;
    StudyTopics studyTopics;

    Messages(Object lock, Accounts accounts, PushServer push) {
        this.lock = lock;
        this.accounts = accounts;
        this.push = push;
    }

    void routes(Dispatcher d) {
        d.on(WEB, "/api/message/list", this::list);
        d.on(WEB, "/api/message/unreadCount", this::unreadCount);
        d.on(WEB, "/api/user/userSysConfig", this::sysConfig);
    }

    /**
     * Keeps a message for toMobile from fromMobile (a reply, an answer, an accepted answer...) and
     * pushes it: type is its NOTIFICATION_COMMAND type, contentId the question or post it is on,
     * text that post's text and replyText what was said. Returns its id.
     */
    public String add(String toMobile, int section, int type, String fromMobile, String contentId, String text,
                      String replyText) {
        Accounts.Account to = accounts.account(toMobile);
        Accounts.Account from = accounts.account(fromMobile);
        Message m;
        synchronized (lock) {
            long now = Math.max(System.currentTimeMillis(), clock + 1);
            clock = now;
            m = new Message("m" + (messages.size() + 1), to, section, Json.obj(
                    "loginname", from.text("loginname"), "from_user_id", from.userId, "contentid", contentId, "text", text,
                    "reply_text", replyText, "type", type + "", "createtime", now + "",
                    "profile_image_url", from.text("profile_image_url")));
            m.row.put("_id", m.id);
            messages.add(m);
            to.unread++;
        }
        push.send(to, type, Json.obj("ud", from.userId, "td", contentId, "ct", replyText));
        return m.id;
    }

    /** The user's unread messages of a section (any other section: all). */
    public int unread(String mobile, int section) {
        synchronized (lock) {
            return unreadOf(accounts.account(mobile), section);
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * type (section), pageno, timestamp (createtime of the last row shown, for pages after the
     * first), count: MessageListModel {messages: [MessageListItem]}, newest first. What is listed
     * is read.
     */
    private Reply list(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        int section = r.intParam("type", 0);
        long before = r.intParam("pageno", 1) > 1 ? Long.parseLong(r.param("timestamp").isEmpty() ? "0" : r.param("timestamp")) : Long.MAX_VALUE;
        int count = r.intParam("count", 10);
        List<Object> rows = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && rows.size() < count; i--) {
            Message m = messages.get(i);
            if (m.to == a && m.section == section && Long.parseLong((String) m.row.get("createtime")) < before) {
                rows.add(row(m));
                if (!m.read) {
                    m.read = true;
                    a.unread--;
                }
            }
        }
        return Reply.json(Json.obj("status", 0, "msg", "ok", "messages", rows));
    }

    /** type (section): result.count, the unread messages there. */
    private Reply unreadCount(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        return Json.ok("ok", Json.obj("count", unreadOf(a, r.intParam("type", 0))));
    }

    /** sys_config_type (1-9), sys_config_value "1" on / "0" off: the switch getPerInfo answers. */
    private Reply sysConfig(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        int type = r.intParam("sys_config_type", 0);
        if (type < 1 || type >= CONFIG_TYPES.length) {
            return Json.fail(-1, "未知的设置项");
        }
        a.profile.put(CONFIG_TYPES[type], "1".equals(r.param("sys_config_value")));
        return Json.ok("设置成功");
    }

    /**
     * The message's row with what its topic (section 3 a circle topic, contenttype 2; else a study
     * topic, contenttype 1) says now: the score it offers, its picture, its tag; status -1 once it is gone.
     */
    private Map<String, Object> row(Message m) {
        Map<String, Object> row = new LinkedHashMap<>(m.row);
        String id = (String) m.row.get("contentid");
        if (m.section == 3) {
            Circle.Post p = circle.topic(id);
            row.putAll(Json.obj("score", "0", "status", p == null ? "-1" : "0", "contenttype", "2",
                    "tag_id", p == null ? "" : "" + Circle.TOPIC_TAG,
                    "image_url", p == null || p.images.isEmpty() ? null : p.images.get(0)));
        } else {
            StudyTopics.Post p = studyTopics.topic(id);
            row.putAll(Json.obj("score", p == null ? "0" : "" + p.score, "status", p == null ? "-1" : "0",
                    "contenttype", "1", "tag_id", "", "image_url", p == null || p.imageUrl.isEmpty() ? null : p.imageUrl));
        }
        return row;
    }

    private int unreadOf(Accounts.Account a, int section) {
        int n = 0;
        for (Message m : messages) {
            if (m.to == a && !m.read && (m.section == section || section < 1 || section > 3)) {
                n++;
            }
        }
        return n;
    }
}
