/* Stands in for the app's backend (not available): areas and schools for the profile, invite codes and feedback. */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Areas (province, city, district) and their schools are added by tests, as the server's own
 * lists hold them. GET /api/area/{id} answers the areas under id (0: the provinces), each as
 * AreaMode.AreaItem; /api/area/school/list the schools of a district, by its adcode (the district
 * id, as AMap gives it) or else its area_id; a school's type is 3 for a primary school, 2 for a
 * middle school (NewSchoolFragment's tabs).
 * <p>
 * Invite codes: each user's own code is getPerInfo's invite_code. invited_code takes another
 * user's code, once per user; canUseInvitedcode tells whether the user's code can still be given
 * (fewer than {@link #INVITES} users entered it). Feedback (account/question_v2) is kept.
 */
public final class Profile {

    static final String AREA_HOST = "webapi.service.example";
    static final String AREA = "/api/area/";
    /** How many users may enter one user's invite code. */
    static final int INVITES = 10;

    /** An area or a school (AreaMode.AreaItem). */
    static final class Item {
        final int id;
        final int parent;
        final String name;
        final int type;
        final int level;

        Item(int id, int parent, String name, int type, int level) {
            this.id = id;
            this.parent = parent;
            this.name = name;
            this.type = type;
            this.level = level;
        }
    }

    /** One piece of feedback as the app sent it. */
    public static final class Feedback {
        public final String mobile;
        public final String content;
        public final String contact;

        Feedback(String mobile, String content, String contact) {
            this.mobile = mobile;
            this.content = content;
            this.contact = contact;
        }
    }

    private final Object lock;
    private final Accounts accounts;
    private Dispatcher dispatcher;
    private final Map<Integer, Item> areas = new LinkedHashMap<>();
    private final List<Item> schools = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();

    Profile(Object lock, Accounts accounts) {
        this.lock = lock;
        this.accounts = accounts;
    }

    void routes(Dispatcher d) {
        dispatcher = d;
        d.on(AREA_HOST, AREA + "0", r -> areas(0));
        d.on(AREA_HOST, AREA + "school/list", this::schools);
        d.on(Accounts.WEB, "/api/user/invited_code", this::invitedCode);
        d.on(Accounts.WEB, "/api/user/canUseInvitedcode", this::canUseInvitedCode);
        d.on(Accounts.WEB, "/api/account/question_v2", this::feedback);
    }

    /** Adds an area under parent (0 for a province); its own path then answers the areas under it. */
    public void addArea(int id, int parent, String name) {
        synchronized (lock) {
            int level = parent == 0 ? 0 : areas.get(parent).level + 1;
            if (areas.put(id, new Item(id, parent, name, level + 1, level)) == null) {
                dispatcher.on(AREA_HOST, AREA + id, r -> areas(id));
            }
        }
    }

    /** Adds a school of the district; type 3 primary, 2 middle school. */
    public void addSchool(int id, int district, String name, int type) {
        synchronized (lock) {
            schools.removeIf(s -> s.id == id);
            schools.add(new Item(id, district, name, type, 3));
        }
    }

    /** The user of mobile enters this invite code, as through their app; answers the status invited_code gives. */
    public int enterInviteCode(String mobile, String code) {
        synchronized (lock) {
            Accounts.Account a = accounts.account(mobile);
            return invite(a, code);
        }
    }

    public List<Feedback> feedback() {
        synchronized (lock) {
            return new ArrayList<>(feedback);
        }
    }

    private Reply areas(int parent) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Item a : areas.values()) {
            if (a.parent == parent) {
                list.add(item(a));
            }
        }
        return Json.ok("ok", list);
    }

    /** adcode (the district's id) or area_id. */
    private Reply schools(Request r) {
        int district = r.intParam("adcode", r.intParam("area_id", -1));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Item s : schools) {
            if (s.parent == district) {
                list.add(item(s));
            }
        }
        return Json.ok("ok", list);
    }

    /** code: another user's invite code; the user enters one once. */
    private Reply invitedCode(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        int status = invite(a, r.param("code").trim());
        return status == 0 ? Json.ok("填写邀请码成功") : Json.fail(status, INVITE_REFUSED[status]);
    }

    private static final String[] INVITE_REFUSED = {"", "邀请码不存在", "您已经填写过邀请码了",
            "不能填写自己的邀请码", "该邀请码的邀请人数已满"};

    /** 0: the code is stored as the one a entered; else why not (INVITE_REFUSED). */
    private int invite(Accounts.Account a, String code) {
        Accounts.Account inviter = accounts.withInviteCode(code);
        if (!a.text("invited_code").isEmpty()) {
            return 2;
        }
        if (inviter == null) {
            return 1;
        }
        if (inviter == a) {
            return 3;
        }
        if (invites(inviter) >= INVITES) {
            return 4;
        }
        a.profile.put("invited_code", code.toUpperCase());
        return 0;
    }

    /** The user's own code and whether others can still enter it (CodeUseModel.result). */
    private Reply canUseInvitedCode(Request r) {
        Accounts.Account a = accounts.user(r);
        if (a == null) {
            return Accounts.notLoggedIn();
        }
        String code = accounts.info(a).get("invite_code").toString();
        return Json.ok("ok", Json.obj("flag", invites(a) < INVITES, "invite_code", code));
    }

    /** dev_id, content, contact; from a device or a logged-in user. */
    private Reply feedback(Request r) {
        Accounts.Account a = accounts.session(r).account;
        String content = r.param("content").trim();
        if (content.isEmpty()) {
            return Json.fail(1, "反馈内容不能为空");
        }
        feedback.add(new Feedback(a == null ? "" : a.mobile, content, r.param("contact").trim()));
        return Json.ok("谢谢反馈");
    }

    private int invites(Accounts.Account inviter) {
        String code = accounts.info(inviter).get("invite_code").toString();
        int n = 0;
        for (Accounts.Account other : accounts.all()) {
            if (code.equals(other.text("invited_code"))) {
                n++;
            }
        }
        return n;
    }

    private static Map<String, Object> item(Item i) {
        return Json.obj("_id", i.id, "name", i.name, "type", i.type, "level", i.level);
    }
}
