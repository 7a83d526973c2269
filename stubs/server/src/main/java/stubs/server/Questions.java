/* Stands in for the app's backend (not available): the photo search (the picture upload to imgapi.example and the answers found for it), the user's question history and its deletion. */
package stubs.server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The search finds a picture's questions from what a test stored for that picture (its bytes, as
 * the app uploads them): up to three, in order. A picture nobody stored anything for is answered
 * as the server answers a search that found nothing (search_type 400, no answers). The upload
 * keeps the picture, serves it back at the question's image_path and pushes the user the
 * NOTIFICATION_COMMAND 10 with its image_id, as the server does once the search is done.
 */
public final class Questions {

    static final String IMG = "imgapi.example";
    static final String IMAGE_PATH = "/image";

    /** A question of the bank: subject as the app numbers it (1-based), body, answer, analysis. */
    public static final class Question {
        public final String id;
        public final int subject;
        public final String body;
        public final String answer;
        public final String analysis;

        Question(String id, int subject, String body, String answer, String analysis) {
            this.id = id;
            this.subject = subject;
            this.body = body;
            this.answer = answer;
            this.analysis = analysis;
        }
    }

    /** One uploaded picture of a user and what the search found for it. */
    private static final class Photo {
        final int id;
        final String imageId;
        final Accounts.Account owner;
        final byte[] data;
        final long time;
        final List<Question> answers;
        boolean deleted;

        Photo(int id, Accounts.Account owner, byte[] data, long time, List<Question> answers) {
            this.id = id;
            this.imageId = "img" + id;
            this.owner = owner;
            this.data = data;
            this.time = time;
            this.answers = answers;
        }
    }

    private final Object lock;
    private final Accounts accounts;
    private final Audios audios;
    private final Wallet wallet;
    private final PushServer push;
    private final Map<String, List<Question>> bank = new HashMap<>();
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    /** audio id -> its ratings as "userId:type:comment", in order. */
    private final Map<String, List<String>> ratings = new HashMap<>();
    /** "userId/questionId" -> the teachers asked to explain that question, in order. */
    private final Map<String, List<String>> requests = new HashMap<>();
    /** "userId/questionId" of the questions a user asked to have recorded by any teacher. */
    private final Set<String> recordingAsked = new HashSet<>();
    /** What a request to a teacher costs one who is not a member, in yuan (the online config's price). */
    private final int requestPrice = 1;
    /** user id -> the days (epoch day) the user checked in on. */
    private final Map<String, List<Long>> checkIns = new HashMap<>();
    private int nextQuestion = 5000;

    Questions(Object lock, Accounts accounts, Audios audios, Wallet wallet, PushServer push) {
        this.lock = lock;
        this.accounts = accounts;
        this.audios = audios;
        this.wallet = wallet;
        this.push = push;
    }

    void routes(Dispatcher d) {
        d.on(IMG, "/", this::upload);
        d.on(IMG, IMAGE_PATH, this::image);
        d.on(Accounts.WEB, "/api/question/answers_v2", this::answers);
        d.on(Accounts.WEB, "/api/question/list_v2", r -> list(r, false));
        d.on(Accounts.WEB, "/api/question/payList", r -> list(r, true));
        d.on(Accounts.WEB, "/api/question/delete", this::delete);
        d.on(Accounts.WEB, "/api/question/mediasV2", this::medias);
        d.on(Audios.WEB_APP, "/api/audio/comment", this::rate);
        d.on(Audios.WEB_APP, "/api/audio/quest", this::askForRecording);
        d.on(Accounts.WEB, "/api/user/checkin", this::checkIn);
        d.on(Accounts.WEB, "/api/user/isCheckin", this::isCheckIn);
        d.on(Startup.TUTOR_APP, "/teacher/api/feud/feudRequestTeacherCount", this::requestCount);
        d.on(Wallet.PAY_APP, "/payment/api/studentFeudQuestToTeacherPay", this::payRequest);
    }

    /** Stores a question the search finds on this picture; returns its question id. */
    public String addQuestion(byte[] picture, int subject, String body, String answer, String analysis) {
        synchronized (lock) {
            String key = digest(picture);
            List<Question> found = bank.get(key);
            if (found == null) {
                found = new ArrayList<>();
                bank.put(key, found);
            }
            Question q = new Question(String.valueOf(++nextQuestion), subject, body, answer, analysis);
            found.add(q);
            return q.id;
        }
    }

    /** A picture the user asked about before, as the app would have uploaded it: its image id. */
    public String addPhoto(String mobile, byte[] picture) {
        synchronized (lock) {
            return store(accounts.account(mobile), picture).imageId;
        }
    }

    /** The image ids of the user's questions, newest first, deleted ones left out. */
    public List<String> imageIds(String mobile) {
        synchronized (lock) {
            List<String> ids = new ArrayList<>();
            for (Photo p : photos.values()) {
                if (!p.deleted && p.owner != null && p.owner.mobile.equals(mobile)) {
                    ids.add(0, p.imageId);
                }
            }
            return ids;
        }
    }

    /** The ids of the questions the search found on the picture of this image id. */
    public List<String> questionIds(String imageId) {
        synchronized (lock) {
            List<String> ids = new ArrayList<>();
            for (Question q : photos.get(imageId).answers) {
                ids.add(q.id);
            }
            return ids;
        }
    }

    /** The picture uploaded under this image id, or null. */
    public byte[] picture(String imageId) {
        synchronized (lock) {
            Photo p = photos.get(imageId);
            return p == null ? null : p.data;
        }
    }

    /** The ratings of an explanation as "type:comment" (1 good, 2 fair, 3 bad), in order. */
    public List<String> ratings(String audioId) {
        synchronized (lock) {
            List<String> list = new ArrayList<>();
            for (String r : ratings.containsKey(audioId) ? ratings.get(audioId) : new ArrayList<String>()) {
                list.add(r.substring(r.indexOf(':') + 1));
            }
            return list;
        }
    }

    /** How many days the user checked in on. */
    public int checkIns(String mobile) {
        synchronized (lock) {
            List<Long> days = checkIns.get(accounts.account(mobile).userId);
            return days == null ? 0 : days.size();
        }
    }

    /** The teachers the user asked to explain this question, in order. */
    public List<String> teacherRequests(String mobile, String questionId) {
        synchronized (lock) {
            List<String> asked = requests.get(accounts.account(mobile).userId + "/" + questionId);
            return asked == null ? new ArrayList<String>() : new ArrayList<>(asked);
        }
    }

    /** Whether the user asked for a recording of this question by any teacher (/api/audio/quest). */
    public boolean recordingAsked(String mobile, String questionId) {
        synchronized (lock) {
            return recordingAsked.contains(accounts.account(mobile).userId + "/" + questionId);
        }
    }

    /** A request the user made to a teacher (a member's goes by chat), as the teacher's side records it. */
    public void addTeacherRequest(String mobile, String questionId, String teacherId) {
        synchronized (lock) {
            asked(accounts.account(mobile), questionId).add(teacherId);
        }
    }

    private List<String> asked(Accounts.Account a, String questionId) {
        String key = a.userId + "/" + questionId;
        if (!requests.containsKey(key)) {
            requests.put(key, new ArrayList<String>());
        }
        return requests.get(key);
    }

    private Photo store(Accounts.Account owner, byte[] data) {
        List<Question> found = bank.get(digest(data));
        Photo p = new Photo(photos.size() + 1, owner, data, System.currentTimeMillis(),
                found == null ? new ArrayList<Question>() : new ArrayList<>(found.subList(0, Math.min(3, found.size()))));
        photos.put(p.imageId, p);
        return p;
    }

    /** files[] (the picture), PushToken, blur_val, pushapi, ver_client: image_id of the stored picture. */
    private Reply upload(Request r) {
        Accounts.Account a = accounts.user(r);
        Request.Upload f = r.files.get("files[]");
        if (f == null || f.data.length == 0) {
            return Json.fail(1, "上传题目出错,请重拍");
        }
        Photo p = store(a, f.data);
        if (a != null) {
            push.send(a, 10, Json.obj("image_id", p.imageId));
        }
        return Reply.json(Json.obj("status", 0, "msg", "ok", "image_id", p.imageId));
    }

    private Reply image(Request r) {
        Photo p = photos.get(r.param("id"));
        if (p == null) {
            return Reply.json(404, Json.obj("status", 404, "msg", "no such picture"));
        }
        return Reply.bytes("image/jpeg", p.data);
    }

    /** image_id: the question found on the picture and its answers (PASingleModel). */
    private Reply answers(Request r) {
        accounts.session(r);
        Photo p = photos.get(r.param("image_id"));
        if (p == null || p.deleted) {
            return Json.fail(1, "题目不存在");
        }
        return Json.ok("ok", result(p));
    }

    /** id (the last row's question id when paging on), pageSize: the user's questions, newest first (PAModel). */
    private Reply list(Request r, boolean paidOnly) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        int before = r.has("id") ? r.intParam("id", 0) : Integer.MAX_VALUE;
        int size = Math.max(1, r.intParam("pageSize", 10));
        List<Object> rows = new ArrayList<>();
        List<Photo> mine = new ArrayList<>(photos.values());
        for (int i = mine.size() - 1; i >= 0 && rows.size() < size; i--) {
            Photo p = mine.get(i);
            if (p.owner == a && !p.deleted && p.id < before && (!paidOnly || paid(p))) {
                rows.add(result(p));
            }
        }
        return Json.ok("ok", rows);
    }

    /** image_ids: comma-separated ids of the user's questions to delete. */
    private Reply delete(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        for (String id : r.param("image_ids").split(",")) {
            Photo p = photos.get(id.trim());
            if (p != null && p.owner == a) {
                p.deleted = true;
            }
        }
        return Json.ok("ok");
    }

    /** question_id: the question's recorded explanations, and whether the asker asked for one (MediaV2DataModel). */
    private Reply medias(Request r) throws java.io.UnsupportedEncodingException {
        List<Object> list = new ArrayList<>();
        Accounts.Account a = accounts.session(r).account;
        for (Audios.Audio au : audios.ofQuestion(r.param("question_id"))) {
            list.add(Json.obj("id", au.id, "question_id", au.questionId, "type", au.type, "gold", au.gold,
                    "url", audios.url(au), "duration", au.duration, "is_pay", a != null && wallet.paid(a, au.id),
                    "teachItem", Json.obj("id", au.teacher.id, "name", au.teacher.nickname, "star", au.teacher.star)));
        }
        boolean asked = a != null && recordingAsked.contains(a.userId + "/" + r.param("question_id"));
        return Json.ok("ok", Json.obj("hasQuest", asked, "hasNewAudio", false, "audios", list));
    }

    /** audio_id, type (1 good, 2 fair, 3 bad), comment: the user's rating of an explanation. */
    private Reply rate(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        String id = r.param("audio_id");
        int type = r.intParam("type", 0);
        if (audios.audio(id) == null || type < 1 || type > 3) {
            return Json.fail(-1, "没有这个讲解");
        }
        if (!ratings.containsKey(id)) {
            ratings.put(id, new ArrayList<String>());
        }
        ratings.get(id).add(a.userId + ":" + type + ":" + r.param("comment"));
        return Json.ok("ok");
    }

    /** question_id, image_id: the user asks any teacher to record the question (AudioRequestModel). */
    private Reply askForRecording(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        recordingAsked.add(a.userId + "/" + r.param("question_id"));
        return Json.ok("请求已发出", Json.obj("audio", Json.obj("question_id", r.param("question_id"))));
    }

    /** questRealId: how many teachers the user asked about the question (RequestTeacherCountModel). */
    private Reply requestCount(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        return Json.ok("ok", Json.obj("teacherCount", asked(a, r.param("questRealId")).size()));
    }

    /** teacherId, questRealId, imageId: a paid request to the teacher, charged to the wallet (BuyModel). */
    private Reply payRequest(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        List<String> asked = asked(a, r.param("questRealId"));
        if (asked.contains(r.param("teacherId"))) {
            return Json.ok("已请求过这位老师", "");
        }
        int gold = wallet.gold(a.mobile);
        if (gold < requestPrice) {
            return Json.fail(3, "钱包余额不足");
        }
        wallet.setGold(a.mobile, gold - requestPrice);
        asked.add(r.param("teacherId"));
        return Json.ok("请求成功", "");
    }

    /** The user's check-in for today; one a day. */
    private Reply checkIn(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        long today = System.currentTimeMillis() / (24 * 3600 * 1000L);
        if (!checkIns.containsKey(a.userId)) {
            checkIns.put(a.userId, new ArrayList<Long>());
        }
        if (checkIns.get(a.userId).contains(today)) {
            return Json.fail(1, "今天已经签到过了");
        }
        checkIns.get(a.userId).add(today);
        return Json.ok("签到成功");
    }

    /** Whether the user checked in today, and the last day checked in (yyyy-MM-dd, empty before the first). */
    private Reply isCheckIn(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        List<Long> days = checkIns.getOrDefault(a.userId, new ArrayList<Long>());
        long today = System.currentTimeMillis() / (24 * 3600 * 1000L);
        return Json.ok("ok", Json.obj("isCheckIn", days.contains(today),
                "checkInDate", days.isEmpty() ? "" : java.time.LocalDate.ofEpochDay(days.get(days.size() - 1)).toString()));
    }

    private Map<String, Object> result(Photo p) {
        List<Object> answers = new ArrayList<>();
        boolean hasAudio = false;
        for (Question q : p.answers) {
            List<Audios.Audio> recorded = audios.ofQuestion(q.id);
            Map<String, Object> audio = new LinkedHashMap<>();
            if (!recorded.isEmpty()) {
                Audios.Audio au = recorded.get(0);
                audio = Json.obj("id", au.id, "gold", au.gold, "question_id", q.id);
                hasAudio = true;
            }
            answers.add(Json.obj("question_id", q.id, "question_body", q.body, "question_body_html", q.body,
                    "question_answer", q.answer, "answer_analysis", q.analysis, "question_tag", "",
                    "subject", q.subject, "image_id", p.imageId, "audio", audio));
        }
        Map<String, Object> question = Json.obj("id", p.id, "image_id", p.imageId,
                "image_path", "http://" + IMG + IMAGE_PATH + "?id=" + p.imageId, "create_time", p.time,
                "update_time", p.time, "search_type", answers.isEmpty() ? 400 : 200, "from", "",
                "hasAudio", hasAudio, "isPay", paid(p), "audioType", hasAudio ? 1 : 0, "isNew", false, "hasNewAudio", false);
        return Json.obj("question", question, "answers", answers.isEmpty() ? null : answers, "is_ask", false);
    }

    /** Whether the owner bought, or used as a member, an explanation of one of the picture's questions. */
    private boolean paid(Photo p) {
        if (p.owner == null) {
            return false;
        }
        List<String> mine = wallet.bought(p.owner.mobile);
        for (String used : wallet.used(p.owner.mobile)) {
            mine.add(used.substring(used.indexOf(':') + 1));
        }
        for (Question q : p.answers) {
            for (Audios.Audio au : audios.ofQuestion(q.id)) {
                if (mine.contains(au.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String digest(byte[] data) {
        try {
            return Arrays.toString(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
