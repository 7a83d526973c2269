/* Stands in for the app's backend (not available): accounts, sessions, SMS and picture codes, and the profile. */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The account paths of webapi.example (and the picture code of teacher.example), computed from
 * what was stored and asked.
 * <ul>
 * <li>Accounts are keyed by mobile. The app never sends a plain password: it sends
 * md5hex(password + salt_code) (Utils.toMD5 / MD5Util.md5s), with the salt from
 * getSaltcodeByMobile. The stand-in keeps that hash and each account's salt and compares hashes.
 * A number not yet registered gets a salt of its own that register_v2_0 then keeps.</li>
 * <li>Sessions: a token per login (login_v2_0, register_v2_0, setpassword_v2.0) or per device
 * (device/bind, logout). A session lives until logout or {@link #expireSessions} ("logged in on
 * another device"); a request with a token that is not a live session gets HTTP 401.</li>
 * <li>SMS codes are made per request and never sent: tests read them with {@link #lastSmsCode}.
 * Picture codes likewise with {@link #lastCaptchaCode}.</li>
 * </ul>
 * Status values the app compares: 0 success, -7 invalid mobile, -8 already registered, -6 name
 * rejected, -1003 wrong password at login (LoginActivity offers "找回密码"). Other failures use:
 * 1 not registered, -1 not logged in, -2 wrong password elsewhere, -3 wrong or expired SMS code,
 * -4 wrong or expired picture code, -5 no salt asked for, -9 third-party login refused.
 */
public final class Accounts {

    static final String WEB = "webapi.example";
    static final String TEACHER = "teacher.example";

    static final long SMS_VALID_MS = 10 * 60 * 1000L;
    static final long CAPTCHA_DEFAULT_VALID_MS = 60 * 1000L;

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    static final String[] TEXT_FIELDS = {"loginname", "name", "edu_grade", "edu_province", "edu_city",
            "edu_area", "edu_school", "edu_school_id", "edu_class", "profile_image_url"};
    static final String[] NUMBER_FIELDS = {"gender", "edu_grade_id", "province_id", "city_id", "area_id"};
    static final String[] SWITCH_FIELDS = {"score_push_config", "question_answer_voice_config",
            "operation_push_config", "hottopic_push_config", "hotspecial_push_config",
            "my_entertopic_msg_config", "my_answer_msg_config", "my_ask_msg_config",
            "communication_msg_config"};

    /** A registered user. Profile values are kept under the names the app sends and reads. */
    public static final class Account {
        public final String userId;
        public final String mobile;
        String salt;
        /** md5hex(password + salt); null when the account has no password yet. */
        String passwordHash;
        final Map<String, Object> profile = new LinkedHashMap<>();
        public String deviceId = "";
        /** "0" none, "2" active (see Utils.isXxbMember); the payment area changes these. */
        public String vipType = "0";
        public long vipExpireTime;
        public int topicCount;
        public int acceptCount;
        public int questionCount;
        /** New messages for the red dot of /api/question/prompt. */
        public int unread;
        public String latitude = "0";
        public String longitude = "0";

        Account(String userId, String mobile) {
            this.userId = userId;
            this.mobile = mobile;
        }

        public String text(String field) {
            Object v = profile.get(field);
            return v == null ? "" : String.valueOf(v);
        }

        public int number(String field) {
            Object v = profile.get(field);
            return v instanceof Integer ? (Integer) v : 0;
        }
    }

    /** A token handed out by the stand-in: to a logged-in account, or to a device (account null). */
    public static final class Session {
        public final String token;
        public final Account account;
        public final String deviceId;

        Session(String token, Account account, String deviceId) {
            this.token = token;
            this.account = account;
            this.deviceId = deviceId;
        }
    }

    private static final class Code {
        final String code;
        final long at;

        Code(String code) {
            this.code = code;
            this.at = System.currentTimeMillis();
        }
    }

    /** The server's lock: the dispatcher holds it while a handler runs; test calls take it too. */
    private final Object lock;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byMobile = new LinkedHashMap<>();
    private final Map<String, String> pendingSalt = new HashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Code> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Code> captchas = new HashMap<>();
    private String lastCaptcha;
    private final Map<String, String> deviceByJid = new HashMap<>();
    private final List<String> bindFailureLog = new ArrayList<>();
    private int nextUserId = 10001;

    Accounts(Object lock) {
        this.lock = lock;
    }

    void routes(Dispatcher d) {
        d.on(WEB, "/api/user/getUserByMobile_v2_0", this::getUserByMobile);
        d.on(WEB, "/api/user/getSaltcodeByMobile", this::getSaltcode);
        d.on(WEB, "/api/user/verifycode", this::sendSmsCode);
        d.on(WEB, "/api/user/verifycode_image", this::checkPictureCodeAndSend);
        d.on(TEACHER, "/teacher/api/smssec/genVerifyCodeImage", this::pictureCode);
        d.on(WEB, "/api/user/checkValidateCode", this::checkSmsCode);
        d.on(WEB, "/api/user/register_v2_0", this::register);
        d.on(WEB, "/api/user/login_v2_0", this::login);
        d.on(WEB, "/api/user/loginByOpenId", this::loginByOpenId);
        d.on(WEB, "/api/user/setpassword_v2.0", this::resetPassword);
        d.on(WEB, "/api/user/updatepassword_v2_0", this::changePassword);
        d.on(WEB, "/api/user/getPerInfo", this::getPerInfo);
        d.on(WEB, "/api/user/updatePerInfo_v2_0", this::updatePerInfo);
        d.on(WEB, "/api/user/islogin", this::isLogin);
        d.on(WEB, "/api/user/logout", this::logout);
        d.on(WEB, "/api/device/bind", this::bindDevice);
        d.on(WEB, "/api/cookie/lack", this::bindFailure);
    }

    // ---------------------------------------------------------------------------------------------
    // For the other areas: who is asking
    // ---------------------------------------------------------------------------------------------

    /**
     * The session of the request's token. No token, or one that is not a live session (ended by
     * logout, by {@link #expireSessions}, or never handed out), throws Reply.Unauthorized, answered
     * as HTTP 401: a device without a session then binds itself (XXBHttpResponseHandler).
     */
    public Session session(Request r) {
        Session s = sessions.get(r.token());
        if (s == null) {
            throw new Reply.Unauthorized("登录已失效，请重新登录");
        }
        return s;
    }

    /** The logged-in account of the request, or null for an anonymous device (401 without a live session). */
    public Account user(Request r) {
        Session s = session(r);
        return s == null ? null : s.account;
    }

    /** The logged-in account of the request, or null without a live session (for what anyone may open). */
    Account viewer(Request r) {
        Session s = sessions.get(r.token());
        return s == null ? null : s.account;
    }

    /** The answer a path that needs a logged-in user gives to an anonymous device. */
    public static Reply notLoggedIn() {
        return Json.fail(-1, "请先登录");
    }

    // ---------------------------------------------------------------------------------------------
    // For tests
    // ---------------------------------------------------------------------------------------------

    /** The last SMS code made for this mobile (any purpose), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (lock) {
            return lastSms.get(mobile);
        }
    }

    /** The code shown in the last picture made by genVerifyCodeImage, or null. */
    public String lastCaptchaCode() {
        synchronized (lock) {
            return lastCaptcha;
        }
    }

    /**
     * Registers an account as if through the app; password null leaves it without one
     * (getUserByMobile then answers is_init_passwd false). Returns the user id.
     */
    public String addAccount(String mobile, String password) {
        synchronized (lock) {
            Account a = create(mobile, newSalt());
            a.passwordHash = password == null ? null : md5hex(password + a.salt);
            return a.userId;
        }
    }

    /** Opens a logged-in session for an existing account and returns its token. */
    public String openSession(String mobile) {
        synchronized (lock) {
            Account a = byMobile.get(mobile);
            if (a == null) {
                throw new IllegalArgumentException("no account " + mobile);
            }
            return newSession(a, "").token;
        }
    }

    /** Ends every session of the account: the app's next call with its token gets HTTP 401. */
    public void expireSessions(String mobile) {
        synchronized (lock) {
            for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
                Session s = it.next();
                if (s.account != null && s.account.mobile.equals(mobile)) {
                    it.remove();
                }
            }
        }
    }

    /** Whether the account's stored hash is that of this password. */
    public boolean passwordIs(String mobile, String password) {
        synchronized (lock) {
            Account a = byMobile.get(mobile);
            return a != null && a.passwordHash != null && a.passwordHash.equalsIgnoreCase(md5hex(password + a.salt));
        }
    }

    public Account account(String mobile) {
        synchronized (lock) {
            return byMobile.get(mobile);
        }
    }

    /** Every account, in the order they were made (for the areas that list users). */
    List<Account> all() {
        synchronized (lock) {
            return new ArrayList<>(byMobile.values());
        }
    }

    /** The profile as getPerInfo answers it. */
    public Map<String, Object> profile(String mobile) {
        synchronized (lock) {
            Account a = byMobile.get(mobile);
            return a == null ? null : info(a);
        }
    }

    /** The encrypted device id a device sent to device/bind, by the jid answered to it. */
    public String deviceOfJid(String jid) {
        synchronized (lock) {
            return deviceByJid.get(jid);
        }
    }

    /** The account whose invite code (getPerInfo's invite_code) this is, or null (the caller holds the lock). */
    Account withInviteCode(String code) {
        for (Account a : byMobile.values()) {
            if (info(a).get("invite_code").toString().equalsIgnoreCase(code)) {
                return a;
            }
        }
        return null;
    }

    public List<String> bindFailures() {
        synchronized (lock) {
            return new ArrayList<>(bindFailureLog);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Paths
    // ---------------------------------------------------------------------------------------------

    /** mobile -> is_init_passwd for a registered number; 1 for an unknown one. */
    private Reply getUserByMobile(Request r) {
        String mobile = r.param("mobile").trim();
        if (!MOBILE.matcher(mobile).matches()) {
            return invalidMobile();
        }
        Account a = byMobile.get(mobile);
        if (a == null) {
            return Json.fail(1, "账号不存在");
        }
        return Json.ok("ok", Json.obj("is_init_passwd", a.passwordHash != null));
    }

    /**
     * mobile, type: type 1 (registration) answers a salt only for a number not registered yet
     * (-8 otherwise); the other types (2 login, 3 forgotten password, 4 change) answer the
     * account's salt, 1 for an unknown number.
     */
    private Reply getSaltcode(Request r) {
        String mobile = r.param("mobile").trim();
        if (!MOBILE.matcher(mobile).matches()) {
            return invalidMobile();
        }
        Account a = byMobile.get(mobile);
        if ("1".equals(r.param("type"))) {
            if (a != null) {
                return Json.fail(-8, "该手机号已注册");
            }
            String salt = pendingSalt.get(mobile);
            if (salt == null) {
                salt = newSalt();
                pendingSalt.put(mobile, salt);
            }
            return Json.ok("ok", Json.obj("salt_code", salt));
        }
        if (a == null) {
            return Json.fail(1, "该手机号未注册");
        }
        return Json.ok("ok", Json.obj("salt_code", a.salt));
    }

    /** mobile_number, buz_type: makes an SMS code for the number (1 register, 3 password). */
    private Reply sendSmsCode(Request r) {
        return smsFor(r.param("mobile_number").trim(), r.param("buz_type").trim());
    }

    /**
     * cipherCode, code, ignoreCase, expireTime, buz_type, mobile_number: the picture code guards
     * the SMS. Each picture can be tried once; a right code makes the SMS code.
     */
    private Reply checkPictureCodeAndSend(Request r) {
        Code picture = captchas.remove(r.param("cipherCode"));
        long validMs = r.intParam("expireTime", (int) CAPTCHA_DEFAULT_VALID_MS);
        String typed = r.param("code").trim();
        if (picture == null || System.currentTimeMillis() - picture.at > validMs) {
            return Json.fail(-4, "识别码已过期，请换一张");
        }
        boolean same = "true".equalsIgnoreCase(r.param("ignoreCase"))
                ? picture.code.equalsIgnoreCase(typed) : picture.code.equals(typed);
        if (!same) {
            return Json.fail(-4, "识别码输入错误");
        }
        return smsFor(r.param("mobile_number").trim(), r.param("buz_type").trim());
    }

    /** A PNG with a new 4-digit code; its key comes back in the cookie verify_code_token. */
    private Reply pictureCode(Request r) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(random.nextInt(10));
        }
        String cipher = token();
        captchas.put(cipher, new Code(code.toString()));
        lastCaptcha = code.toString();
        return Reply.bytes("image/png", CaptchaImage.png(code.toString()))
                .header("Set-Cookie", "verify_code_token=" + cipher + "; Path=/");
    }

    /** mobile, verify_code, code_type: checks the SMS code without using it up. */
    private Reply checkSmsCode(Request r) {
        String mobile = r.param("mobile").trim();
        if (!smsMatches(mobile, r.param("code_type").trim(), r.param("verify_code").trim())) {
            return Json.fail(-3, "验证码错误或已过期");
        }
        return Json.ok("验证码正确");
    }

    /** mobile, password (hash), verify_code, new_user: a new account, logged in. */
    private Reply register(Request r) {
        String mobile = r.param("mobile").trim();
        if (!MOBILE.matcher(mobile).matches()) {
            return invalidMobile();
        }
        if (byMobile.containsKey(mobile)) {
            return Json.fail(-8, "用户已存在");
        }
        String salt = pendingSalt.get(mobile);
        if (salt == null) {
            return Json.fail(-5, "请重新获取验证码");
        }
        if (!smsMatches(mobile, "1", r.param("verify_code").trim())) {
            return Json.fail(-3, "验证码错误或已过期");
        }
        String hash = r.param("password").trim();
        if (hash.isEmpty()) {
            return Json.fail(-2, "请输入密码");
        }
        pendingSalt.remove(mobile);
        smsCodes.remove(mobile + "#1");
        Account a = create(mobile, salt);
        a.passwordHash = hash.toLowerCase();
        Session s = newSession(a, deviceOf(r));
        return Json.ok("注册成功", Json.obj("token", s.token, "user_id", a.userId));
    }

    /** mobile, password (hash): a new session. */
    private Reply login(Request r) {
        String mobile = r.param("mobile").trim();
        if (!MOBILE.matcher(mobile).matches()) {
            return invalidMobile();
        }
        Account a = byMobile.get(mobile);
        if (a == null) {
            return Json.fail(1, "账号不存在");
        }
        if (a.passwordHash == null) {
            return Json.fail(-2, "该账号还没有设置密码");
        }
        if (!a.passwordHash.equalsIgnoreCase(r.param("password").trim())) {
            return Json.fail(-1003, "密码错误");
        }
        Session s = newSession(a, deviceOf(r));
        return Json.ok("登录成功", Json.obj("token", s.token, "user_id", a.userId));
    }

    /**
     * openId, openToken, sysType: the stand-in cannot ask QQ, Weibo or WeChat whether the token is
     * theirs, so it never logs anyone in this way (the sign-in stand-ins report cancel anyway).
     */
    private Reply loginByOpenId(Request r) {
        return Json.fail(-9, "无法验证第三方账号，请用手机号登录");
    }

    /** mobile, password (hash with the account's salt), verify_code, buz_type: new password, logged in. */
    private Reply resetPassword(Request r) {
        String mobile = r.param("mobile").trim();
        if (!MOBILE.matcher(mobile).matches()) {
            return invalidMobile();
        }
        Account a = byMobile.get(mobile);
        if (a == null) {
            return Json.fail(1, "该手机号未注册");
        }
        String type = r.has("buz_type") ? r.param("buz_type").trim() : "3";
        if (!smsMatches(mobile, type, r.param("verify_code").trim())) {
            return Json.fail(-3, "验证码错误或已过期");
        }
        String hash = r.param("password").trim();
        if (hash.isEmpty()) {
            return Json.fail(-2, "请输入密码");
        }
        smsCodes.remove(mobile + "#" + type);
        a.passwordHash = hash.toLowerCase();
        Session s = newSession(a, deviceOf(r));
        return Json.ok("密码设置成功", Json.obj("token", s.token, "user_id", a.userId));
    }

    /** oldPassword, password, confirmPassword (hashes with the account's salt); logged in. */
    private Reply changePassword(Request r) {
        Account a = user(r);
        if (a == null) {
            return notLoggedIn();
        }
        String old = r.param("oldPassword").trim();
        String hash = r.param("password").trim();
        if (a.passwordHash == null || !a.passwordHash.equalsIgnoreCase(old)) {
            return Json.fail(-2, "原密码错误");
        }
        if (hash.isEmpty() || !hash.equalsIgnoreCase(r.param("confirmPassword").trim())) {
            return Json.fail(-2, "两次输入的新密码不一致");
        }
        a.passwordHash = hash.toLowerCase();
        return Json.ok("修改成功");
    }

    /** The logged-in user's profile (UserInfoModel.result). */
    private Reply getPerInfo(Request r) {
        Account a = user(r);
        if (a == null) {
            return notLoggedIn();
        }
        return Json.ok("ok", info(a));
    }

    /**
     * Stores the profile fields that were sent (loginname, gender, grade, area, school, picture,
     * push switches); answers the whole profile. loginname must be 1-16 characters and not
     * another user's (-6).
     */
    private Reply updatePerInfo(Request r) {
        Account a = user(r);
        if (a == null) {
            return notLoggedIn();
        }
        if (r.has("loginname")) {
            String name = r.param("loginname").trim();
            if (name.isEmpty()) {
                return Json.fail(-6, "昵称不能为空");
            }
            if (name.codePointCount(0, name.length()) > 16) {
                return Json.fail(-6, "昵称不能超过16个字");
            }
            for (Account other : byMobile.values()) {
                if (other != a && name.equals(other.text("loginname"))) {
                    return Json.fail(-6, "该昵称已被使用");
                }
            }
        }
        for (String f : TEXT_FIELDS) {
            if (r.has(f)) {
                a.profile.put(f, r.param(f).trim());
            }
        }
        for (String f : NUMBER_FIELDS) {
            if (r.has(f)) {
                try {
                    a.profile.put(f, Integer.parseInt(r.param(f).trim()));
                } catch (NumberFormatException e) {
                    // not a number: the stored value stays
                }
            }
        }
        for (String f : SWITCH_FIELDS) {
            if (r.has(f)) {
                String v = r.param(f).trim();
                a.profile.put(f, "1".equals(v) || "true".equalsIgnoreCase(v));
            }
        }
        return Json.ok("修改成功", info(a));
    }

    /** Whether the token is a logged-in session. */
    private Reply isLogin(Request r) {
        return Json.ok("ok", Json.obj("is_login", user(r) != null));
    }

    /** Ends the logged-in session; the device gets a new anonymous token (LoginModel.result.token). */
    private Reply logout(Request r) {
        Session s = session(r);
        if (s == null || s.account == null) {
            return notLoggedIn();
        }
        sessions.remove(s.token);
        Session device = newSession(null, s.deviceId);
        return Json.ok("退出成功", Json.obj("token", device.token));
    }

    /**
     * dev_id, isnew: a logged-in token stays (is_login true); otherwise the device gets an anonymous
     * token. jid is the device's name for the push server.
     */
    private Reply bindDevice(Request r) {
        String devId = r.param("dev_id").trim();
        if (devId.isEmpty()) {
            return Json.fail(-1, "缺少设备号");
        }
        Session s = sessions.get(r.token());
        if (s == null) {
            s = newSession(null, devId);
        }
        String jid = md5hex(devId);
        deviceByJid.put(jid, devId);
        Map<String, Object> result = Json.obj("token", s.token, "is_login", s.account != null, "jid", jid);
        if (s.account != null) {
            s.account.deviceId = devId;
            result.put("userid", s.account.userId);
            result.put("mobile", s.account.mobile);
            result.put("loginname", s.account.text("loginname"));
            result.put("ismobilebind", true);
        }
        return Json.ok("ok", result);
    }

    /** description: the app's report of a failed device bind, kept for tests. */
    private Reply bindFailure(Request r) {
        bindFailureLog.add(r.param("description"));
        return Json.ok("ok");
    }

    // ---------------------------------------------------------------------------------------------

    private Reply smsFor(String mobile, String type) {
        if (!MOBILE.matcher(mobile).matches()) {
            return invalidMobile();
        }
        boolean registered = byMobile.containsKey(mobile);
        if ("1".equals(type) && registered) {
            return Json.fail(-8, "该手机号已注册");
        }
        if (("3".equals(type) || "4".equals(type)) && !registered) {
            return Json.fail(1, "该手机号未注册");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(random.nextInt(10));
        }
        smsCodes.put(mobile + "#" + type, new Code(code.toString()));
        lastSms.put(mobile, code.toString());
        return Json.ok("验证码已发送");
    }

    private boolean smsMatches(String mobile, String type, String typed) {
        Code c = smsCodes.get(mobile + "#" + type);
        return c != null && !typed.isEmpty() && c.code.equals(typed)
                && System.currentTimeMillis() - c.at <= SMS_VALID_MS;
    }

    private static Reply invalidMobile() {
        return Json.fail(-7, "手机号不合法，请重新输入。");
    }

    private Account create(String mobile, String salt) {
        if (byMobile.containsKey(mobile)) {
            throw new IllegalArgumentException("account exists: " + mobile);
        }
        Account a = new Account(String.valueOf(nextUserId++), mobile);
        a.salt = salt;
        a.profile.put("loginname", "用户" + mobile.substring(mobile.length() - 4));
        for (String f : SWITCH_FIELDS) {
            a.profile.put(f, true);
        }
        byMobile.put(mobile, a);
        return a;
    }

    /**
     * A session for the account (null: anonymous device). The account's other sessions stay: calls
     * still under way with an earlier token are answered, not pushed out.
     */
    private Session newSession(Account a, String deviceId) {
        if (a != null) {
            if (!deviceId.isEmpty()) {
                a.deviceId = deviceId;
            }
        }
        Session s = new Session(token(), a, deviceId);
        sessions.put(s.token, s);
        return s;
    }

    private String deviceOf(Request r) {
        Session s = sessions.get(r.token());
        return s == null ? "" : s.deviceId;
    }

    Map<String, Object> info(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", a.userId);
        m.put("mobile", a.mobile);
        for (String f : TEXT_FIELDS) {
            m.put(f, a.text(f));
        }
        for (String f : NUMBER_FIELDS) {
            // an area not chosen yet is -1, as the area picker (AreasFragment) takes it
            m.put(f, a.profile.containsKey(f) || !f.matches("province_id|city_id|area_id") ? a.number(f) : -1);
        }
        for (String f : SWITCH_FIELDS) {
            m.put(f, Boolean.TRUE.equals(a.profile.get(f)));
        }
        m.put("is_bind", a.passwordHash != null);
        m.put("is_mobilebind", true);
        m.put("is_info_complete", !a.text("loginname").isEmpty() && a.number("edu_grade_id") > 0
                && !a.text("edu_province").isEmpty() && !a.text("edu_school").isEmpty());
        m.put("invite_code", Integer.toString(Integer.parseInt(a.userId), 36).toUpperCase());
        m.put("invited_code", a.text("invited_code"));
        m.put("deviceid", a.deviceId);
        m.put("user_status", "1");
        m.put("vip_type", a.vipType);
        m.put("vip_expire_time", a.vipExpireTime);
        m.put("topic_count", a.topicCount);
        m.put("accept_count", a.acceptCount);
        m.put("question_count", a.questionCount);
        return m;
    }

    private String newSalt() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, as MD5Util.md5s computes it for ASCII text. */
    static String md5hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
