/* Stands in for the app's backend (not available): what the app asks at start-up, and the dictionary of grades, subjects and tags it owns. */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The calls of EDUApplication.onCreate and HomeActivity.init other than the account
 * ones: location, boot log, push server address, circle tags, grade and subject lists, the red dot
 * and the GDT activation log. The lists are plain data kept here.
 */
public final class Startup {

    static final String WEB = Accounts.WEB;
    static final String TUTOR_APP = "webapi.tutorapp.example";
    /** The GDT log host as the app writes it: not a valid IP literal, so it is looked up as a name. */
    static final String GDT = "192.168.2.370";

    /** User grades (getUserGradeList, gradelist): id, name. */
    static final String[][] GRADES = {
            {"1", "一年级"}, {"2", "二年级"}, {"3", "三年级"}, {"4", "四年级"}, {"5", "五年级"},
            {"6", "六年级"}, {"7", "初一"}, {"8", "初二"}, {"9", "初三"}, {"10", "高一"},
            {"11", "高二"}, {"12", "高三"},
    };
    /** School stages that teachers teach (teacher/api/student/getGradeList): id, name. */
    static final String[][] STAGES = {{"1", "小学"}, {"2", "初中"}, {"3", "高中"}};
    /** Question subjects (dic/getSubjects): id, name. */
    static final String[][] SUBJECTS = {
            {"1", "语文"}, {"2", "数学"}, {"3", "英语"}, {"4", "物理"}, {"5", "化学"},
            {"6", "生物"}, {"7", "政治"}, {"8", "历史"}, {"9", "地理"},
    };
    /**
     * Circle tags (tag/list_v2): id, parent id (-1 for a top tag), name, label. The 10th character
     * of label is "1" when answers under the tag can be marked (TagsData.canMark).
     */
    static final String[][] TAGS = {
            {"1", "-1", "学习", "0000000000"},
            {"2", "-1", "生活", "0000000000"},
            {"3", "-1", "兴趣", "0000000000"},
            {"11", "1", "数学", "0000000001"},
            {"12", "1", "语文", "0000000001"},
            {"13", "1", "英语", "0000000001"},
            {"21", "2", "校园", "0000000000"},
            {"22", "2", "心情", "0000000000"},
            {"31", "3", "动漫", "0000000000"},
            {"32", "3", "运动", "0000000000"},
    };

    private final Object lock;
    private final Accounts accounts;
    private String pushHost = "push.example";
    private int pushPort = 5222;
    private String pushService = "push.example";
    private final List<Map<String, Object>> bootLog = new ArrayList<>();
    private final List<String> activations = new ArrayList<>();
    private String splashUrl = "";

    Startup(Object lock, Accounts accounts) {
        this.lock = lock;
        this.accounts = accounts;
    }

    void routes(Dispatcher d) {
        d.on(WEB, "/api/user/coordinatesUpdate", this::coordinates);
        d.on(WEB, "/api/boot/log", this::bootLog);
        d.on(WEB, "/api/push/server", this::pushServer);
        d.on(WEB, "/api/tag/list_v2", this::tags);
        d.on(WEB, "/api/tag/gradelist", this::grades);
        d.on(WEB, "/api/user/getUserGradeList", this::grades);
        d.on(WEB, "/api/dic/getSubjects", this::subjects);
        d.on(WEB, "/api/question/prompt", this::prompt);
        d.on(TUTOR_APP, "/teacher/api/student/getGradeList", this::stages);
        d.on(GDT, "/adv/gdt/active", this::activation);
        d.on(WEB, "/api/other/splashScreen", this::splash);
    }

    /** Where /api/push/server sends the app's XMPP push client (the XMPP stand-in's address). */
    public void setPushServer(String host, int port, String serviceName) {
        synchronized (lock) {
            pushHost = host;
            pushPort = port;
            pushService = serviceName;
        }
    }

    /** One entry per /api/boot/log: user_id ("" anonymous) and is_launch. */
    public List<Map<String, Object>> bootLog() {
        synchronized (lock) {
            return new ArrayList<>(bootLog);
        }
    }

    /** The muid of each GDT activation report. */
    public List<String> activations() {
        synchronized (lock) {
            return new ArrayList<>(activations);
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** latitude, longitude: kept on the logged-in account; an anonymous device is only answered. */
    private Reply coordinates(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a != null) {
            a.latitude = r.param("latitude");
            a.longitude = r.param("longitude");
        }
        return Json.ok("ok");
    }

    /** is_launch: logged with the user, if any. */
    private Reply bootLog(Request r) {
        Accounts.Account a = accounts.viewer(r); // a launch is logged for any device, also one whose session has ended
        bootLog.add(Json.obj("user_id", a == null ? "" : a.userId, "is_launch", r.param("is_launch")));
        return Json.ok("ok");
    }

    /** PushServerModel.result: serverHost, serverPort, serviceName. */
    private Reply pushServer(Request r) {
        return Json.ok("ok", Json.obj("serverHost", pushHost, "serverPort", pushPort, "serviceName", pushService));
    }

    /** TopicClassModel.result: toptags (parent -1) and tags, as TagModel. */
    private Reply tags(Request r) {
        List<Object> top = new ArrayList<>();
        List<Object> children = new ArrayList<>();
        int order = TAGS.length;
        for (String[] t : TAGS) {
            Map<String, Object> tag = Json.obj("_id", Integer.parseInt(t[0]), "order", order--, "name", t[2],
                    "type", 0, "url", "", "parent_id", Integer.parseInt(t[1]), "label", t[3]);
            ("-1".equals(t[1]) ? top : children).add(tag);
        }
        return Json.ok("ok", Json.obj("toptags", top, "tags", children));
    }

    /** GradeWhole.result: GradeItem {_id, name}. */
    private Reply grades(Request r) {
        List<Object> list = new ArrayList<>();
        for (String[] g : GRADES) {
            list.add(Json.obj("_id", g[0], "name", g[1]));
        }
        return Json.ok("ok", list);
    }

    /** SubjectModel / SubjectWhole result: subjectId, name, orderId, status, imageUrl, description. */
    private Reply subjects(Request r) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < SUBJECTS.length; i++) {
            list.add(Json.obj("subjectId", Integer.parseInt(SUBJECTS[i][0]), "name", SUBJECTS[i][1],
                    "orderId", i + 1, "status", 1, "imageUrl", "", "description", SUBJECTS[i][1]));
        }
        return Json.ok("ok", list);
    }

    /** TeacherGrade.result: Item {id, name}. */
    private Reply stages(Request r) {
        List<Object> list = new ArrayList<>();
        for (String[] s : STAGES) {
            list.add(Json.obj("id", Integer.parseInt(s[0]), "name", s[1]));
        }
        return Json.ok("ok", list);
    }

    /** NewMsgStatusModel.result.hasNew: whether the logged-in user has unread messages. */
    private Reply prompt(Request r) {
        Accounts.Account a = accounts.user(r);
        return Json.ok("ok", Json.obj("hasNew", a != null && a.unread > 0));
    }

    /** OtherApi: result.url, the splash picture the app keeps (PrefAppStore.setSplashUrl); "" while none is set. */
    private Reply splash(Request r) {
        return Json.ok("ok", Json.obj("url", splashUrl));
    }

    /** The splash picture's address the server hands out (a test hook; none at first). */
    public void setSplash(String url) {
        synchronized (lock) {
            splashUrl = url;
        }
    }

    /** muid, app_type: the GDT activation report, kept for tests. */
    private Reply activation(Request r) {
        activations.add(r.param("muid"));
        return Json.ok("ok");
    }
}
