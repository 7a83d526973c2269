/* Stands in for the app's backend (not available): interactive study, the threads a teacher and a student keep on one of the teacher's explanations. */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The /teacher/api/learnTalk paths (FamousTeacherCoursewareAPI, InteractionStudyApi). An offer is a
 * teacher's explanation (type 1 audio, 2 whiteboard, 3 courseware); a thread is one student's talk
 * with the teacher on it, its messages oldest first. The list gives the student's threads, latest
 * message first, with the teacher messages the student has not read yet. The teacher's name, avatar,
 * star and whether the asker follows the teacher come from {@link Teachers}. Every value is a string
 * (InteractionStudy* models) but teacherStar and teacherIdentify; times are milliseconds.
 */
public final class Threads {

    static final String TUTOR = "webapi.tutor.example";
    static final String PATH = "/teacher/api/learnTalk/";
    static final int PAGE = 10;

    /** A teacher's explanation the threads are about; url: its audio; teacherIdentify 2: a new teacher. */
    public static final class Offer {
        public final String id;
        public final String teacherId;
        public final String type;
        public final String desc;
        public final String url;
        public String imageId = "";
        public String questionId = "";
        public int teacherIdentify = 1;

        Offer(String id, String teacherId, String type, String desc, String url) {
            this.id = id;
            this.teacherId = teacherId;
            this.type = type;
            this.desc = desc;
            this.url = url;
        }
    }

    /** A message; msgType 1 text, 2 picture (content: its URL). */
    public static final class Message {
        public final boolean fromTeacher;
        public final String msgType;
        public final String content;
        final long time;
        boolean read;

        Message(boolean fromTeacher, String msgType, String content, long time) {
            this.fromTeacher = fromTeacher;
            this.msgType = msgType;
            this.content = content;
            this.time = time;
            this.read = !fromTeacher;
        }
    }

    static final class Talk {
        final Offer offer;
        final Accounts.Account student;
        final String dialogType;
        final List<Message> messages = new ArrayList<>();

        Talk(Offer offer, Accounts.Account student, String dialogType) {
            this.offer = offer;
            this.student = student;
            this.dialogType = dialogType;
        }
    }

    private final Object lock;
    private final Accounts accounts;
    private final Teachers teachers;
    private final Map<String, Offer> offers = new LinkedHashMap<>();
    private final List<Talk> talks = new ArrayList<>();
    private long lastTime;

    Threads(Object lock, Accounts accounts, Teachers teachers) {
        this.lock = lock;
        this.accounts = accounts;
        this.teachers = teachers;
    }

    void routes(Dispatcher d) {
        d.on(TUTOR, PATH + "learnTalkStudentList", this::list);
        d.on(TUTOR, PATH + "learnTalkStudentDetail", this::detail);
        d.on(TUTOR, PATH + "learnTalkStudentUpdate", this::read);
        d.on(Accounts.WEB, PATH + "studentSendMsgWithoutToken", this::send);
        d.on(Accounts.WEB, PATH + "getQuestionIdForStudent", this::audio);
    }

    // ---------------------------------------------------------------------------------------------
    // For tests: what the teacher's app does

    /** The teacher's explanation with this id (type 1 audio, 2 whiteboard, 3 courseware; url: the audio). */
    public Offer addOffer(String id, String teacherId, int type, String desc, String url) {
        synchronized (lock) {
            if (teachers.teacher(teacherId) == null) {
                throw new IllegalArgumentException("no teacher " + teacherId);
            }
            Offer o = new Offer(id, teacherId, "" + type, desc, url);
            offers.put(id, o);
            return o;
        }
    }

    /** The teacher writes to the student on the offer (dialogType 2: not from a question page). */
    public void teacherWrites(String offerId, String studentMobile, String text) {
        synchronized (lock) {
            Talk t = talk(offerId, accounts.account(studentMobile), "2");
            t.messages.add(new Message(true, "1", text, now()));
        }
    }

    /** The messages of the student's thread on the offer, oldest first. */
    public List<Message> messages(String offerId, String studentMobile) {
        synchronized (lock) {
            Talk t = find(offerId, accounts.account(studentMobile).userId);
            return t == null ? new ArrayList<Message>() : new ArrayList<>(t.messages);
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** pageNo: the asker's threads, latest first. */
    private Reply list(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        List<Talk> mine = new ArrayList<>();
        for (Talk t : talks) {
            if (t.student == me && !t.messages.isEmpty()) {
                mine.add(t);
            }
        }
        mine.sort((a, b) -> Long.compare(last(b).time, last(a).time));
        int from = Math.max(0, r.intParam("pageNo", 1) - 1) * PAGE;
        List<Object> page = new ArrayList<>();
        for (Talk t : mine.subList(Math.min(from, mine.size()), Math.min(from + PAGE, mine.size()))) {
            int unread = 0;
            for (Message m : t.messages) {
                unread += m.read ? 0 : 1;
            }
            Offer o = t.offer;
            Teachers.Teacher teacher = teachers.teacher(o.teacherId);
            page.add(Json.obj("teacherId", o.teacherId, "teacherName", teacher.nickname, "teacherNick", teacher.nickname,
                    "teacherAvatarUrl", teacher.avatarUrl, "teacherOfferId", o.id, "teacherOfferType", o.type,
                    "teacherOfferDesc", o.desc, "msgType", last(t).msgType, "content", last(t).content,
                    "createTime", "" + last(t).time, "teacherStar", teacher.star,
                    "teacherIdentify", o.teacherIdentify, "unReadMessageNumber", "" + unread,
                    "dialogType", t.dialogType));
        }
        return Json.ok("ok", page);
    }

    /**
     * teacherOfferId, timestamp, type (1: the messages after timestamp; 2: the page before it):
     * the offer, its teacher, the asker and those messages, oldest first.
     */
    private Reply detail(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        Offer o = offers.get(r.param("teacherOfferId"));
        if (o == null) {
            return Json.fail(1, "讲解不存在");
        }
        Talk t = find(o.id, me.userId);
        long at = Long.parseLong(r.param("timestamp").isEmpty() ? "0" : r.param("timestamp"));
        List<Object> page = new ArrayList<>();
        List<Message> all = t == null ? new ArrayList<Message>() : t.messages;
        int i = 0;
        for (Message m : all) {
            if ("2".equals(r.param("type")) ? m.time < at : m.time > at) {
                page.add(Json.obj("id", "" + (i + 1), "teacherId", o.teacherId, "studentId", me.userId,
                        "sendMsgUserType", m.fromTeacher ? "1" : "2", "msgType", m.msgType,
                        "content", m.content, "createTime", "" + m.time));
            }
            i++;
        }
        if ("2".equals(r.param("type"))) {
            page = page.subList(Math.max(0, page.size() - PAGE), page.size());
        }
        Teachers.Teacher teacher = teachers.teacher(o.teacherId);
        return Json.ok("ok", Json.obj(
                "teacher", Json.obj("teacherId", o.teacherId, "teacherName", teacher.nickname, "teacherImgUrl", teacher.avatarUrl),
                "student", Json.obj("studentId", me.userId, "studentName", me.text("loginname"),
                        "studentImgUrl", me.text("profile_image_url")),
                "teacherOffer", Json.obj("teacherOfferId", o.id, "teacherOfferDesc", o.desc,
                        "teacherOfferType", o.type, "imageId", o.imageId, "questionId", o.questionId),
                "isFollowed", "" + teachers.isFollowed(me, o.teacherId),
                "learnMessages", page));
    }

    /** teacherOfferId: the teacher's messages in the asker's thread are read. */
    private Reply read(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        Talk t = find(r.param("teacherOfferId"), me.userId);
        if (t == null) {
            return Json.fail(1, "没有这个对话");
        }
        for (Message m : t.messages) {
            m.read = true;
        }
        return Json.ok("ok", "");
    }

    /** teacherOfferId, dialogType, msg or img (a picture's URL): the asker writes in the thread. */
    private Reply send(Request r) {
        Accounts.Account me = accounts.user(r);
        if (me == null) {
            return Accounts.notLoggedIn();
        }
        if (!offers.containsKey(r.param("teacherOfferId"))) {
            return Json.fail(1, "讲解不存在");
        }
        boolean picture = r.param("msg").isEmpty();
        if (picture && r.param("img").isEmpty()) {
            return Json.fail(2, "内容不能为空");
        }
        Talk t = talk(r.param("teacherOfferId"), me, r.param("dialogType"));
        t.messages.add(new Message(false, picture ? "2" : "1", picture ? r.param("img") : r.param("msg"), now()));
        return Json.ok("发送成功");
    }

    /** audioId: the audio offer's question and the address its audio plays from (Question). */
    private Reply audio(Request r) {
        Offer o = offers.get(r.param("audioId"));
        if (o == null || !"1".equals(o.type)) {
            return Json.fail(1, "音频不存在");
        }
        return Json.ok("ok", Json.obj("questionId", o.questionId, "url", o.url));
    }

    private Talk talk(String offerId, Accounts.Account student, String dialogType) {
        Talk t = find(offerId, student.userId);
        if (t == null) {
            t = new Talk(offers.get(offerId), student, dialogType.isEmpty() ? "2" : dialogType);
            talks.add(t);
        }
        return t;
    }

    private Talk find(String offerId, String userId) {
        for (Talk t : talks) {
            if (t.offer.id.equals(offerId) && t.student.userId.equals(userId)) {
                return t;
            }
        }
        return null;
    }

    private static Message last(Talk t) {
        return t.messages.get(t.messages.size() - 1);
    }

    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }
}
