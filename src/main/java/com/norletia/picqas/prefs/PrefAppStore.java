/*
 * Stores and reads the app's persisted settings and session values as key/value pairs in the
 * default SharedPreferences file. It does this through static getter/setter pairs that each
 * address one fixed key, a key built from a prefix plus an argument, or a key supplied by the
 * caller. Every accessor goes through getSharedPreferences, which falls back to the EDUApplication
 * instance when the context is null, so all entries share one file and one key namespace. Most
 * writes use commit, which blocks until the file is written, while the IM token, bind model and
 * push token use apply. Session handling runs from checkSessionCookie, which pulls the session id
 * out of a response's Set-Cookie header and stores it, to addSessionCookie, which writes it into
 * later request headers. The current user's full record lives in UserInfoDao and is found through
 * the user id stored here; the user agent and channel strings are built once and cached in static
 * fields.
 */
package com.norletia.picqas.prefs;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.norletia.chat.service.IMClientService;
import com.norletia.databases.dao.UserInfoDao;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.model.BindModel;
import com.norletia.picqas.model.ModelSys;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.util.Debug;
import com.norletia.util.ChannelReader;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Has only static members and no instance state apart from the two cached strings, so callers
 * never create an instance and every call reads or writes the shared preferences file directly.
 */
public class PrefAppStore {

    /**
     * The string values of these constants are the names stored on disk. Renaming a constant is
     * harmless, but changing its string makes existing saved values unreachable, because reads
     * then fall back to their defaults.
     */
    private static final String USER_NAME = "user_name";
    private static final String USER_JID = "user_jid";
    /**
     * Used only as a prefix: getStepInfo appends a caller-supplied string to it, so each distinct
     * suffix gets its own entry.
     */
    private static final String MOVE_STEP = "move_step";
    /**
     * Holds whatever string setPassword receives, as plain preference text; getPassword returns ""
     * when nothing has been stored.
     */
    private static final String PASSWORD = "password";

    // 主页Tips
    private static final String TIPS_ON = "tips_on";

    /**
     * The stored user id is the lookup key that getCurrentUserInfo passes to UserInfoDao.
     * clearUserSharedPreferences resets it to "", not removes it.
     */
    private static final String USER_ID = "user_id";
    /**
     * Read by getUserLogin, which returns false when this key is absent. The stored text ends in
     * "_v2", which differs from the constant name, so it is the literal string that matters.
     */
    private static final String USER_LOGIN = "user_login_v2";
    private static final String USERMOBILE = "usermobile";
    /**
     * The key text on disk is "vip_expire_time" even though the constant uses another name; the
     * getter returns 0L when unset.
     */
    private static final String XXB_MEMBER_EXPIRE_TIME = "vip_expire_time";
    /**
     * Stored as a String; getXxbMemberType returns "0" when unset, not an empty string.
     */
    private static final String XXB_MEMBER_TYPE = "vip_type";
    /**
     * getUserTopTagId defaults this entry to 1, unlike TAGS_ID, which defaults to -1. A caller
     * testing for "unset" must use the matching default.
     */
    private static final String TOP_TAGS_ID = "top_tag_id";
    private static final String TAGS_ID = "tags_id";
    private static final String EXERCISE_GRADE_SUBJECT = "exercise_grade_subject";
    /**
     * Read with "" as the default, while the numeric tag id beside it uses -1.
     */
    private static final String TAGS_NAME = "tags_name";
    private static final String CLASS_NAME = "class_name";
    /**
     * A long value, returned as 0L before any setCookieExpires call.
     */
    private static final String COOKIE_EXPIRE = "cookie_expire";

    /**
     * Kept as a String by setVipTotalCount, separate from the int TOTAL_GOLD entry, so the two can
     * hold different values.
     */
    private static final String VIP_TOTAL_GOLD = "vip_total_gold";

    private static final String BP_APP_ID = "bp_app_id";
    private static final String BP_CHANNEL_ID = "bp_channel_id";
    /**
     * Only a getter, getRequestID, reads this key here, so it returns "" unless some other writer
     * has stored a value under the same string.
     */
    private static final String BP_REQUEST_ID = "bp_request_id";

    /**
     * Holds the whole cookie string passed to setCookie. It is a separate entry from the bare
     * session id that checkSessionCookie stores under "sessionid".
     */
    private static final String COOKIE_TAG = "cookie_tag";
    private static final String CHAT_FRIENDS = "chat_friends";

    /**
     * Written through an application context in setUserPreviousLoginNumber, so it needs a non-null
     * context even though getSharedPreferences itself tolerates null.
     */
    private static final String USER_PREVIOUS_LOGIN_NUMBER = "user_previous_login_number";

    private static final String PHONE_NU = "phone_nu";

    private static final String ORDER_NO = "order_no";

    /**
     * Base for six keys formed by appending a suffix. For example, setSelectedTeacherCityId writes
     * under "selected_teacher_prefix_city_id".
     */
    private static final String SELECTED_TEACHER_PREFIX = "selected_teacher_prefix";
    /**
     * A long timestamp-like value, returned as 0 when it has never been written.
     */
    private static final String USER_CONTACTS_LAST_UPDATE_TIME = "user_contacts_last_update_time";

    /**
     * Defaults to true through getAppNew. setAppNew can only store false, so once set the flag
     * reads false until the preference data is cleared.
     */
    private static final String IS_NEW = "is_new";
    /**
     * Read and written by the getLoginOutIsNeeded/setLoginOutIsNeeded pair, with the same one-way
     * true-to-false behaviour as IS_NEW.
     */
    private static final String IS_NEW2 = "is_new2";
    // 是否为常规注册用户
    private static final String IS_REGISTER = "is_register";
    // 通讯录权限设置
    private static final String CONTACTS_PERMISSION = "contacts_permission";

    /**
     * Among the shown methods only clearUserSharedPreferences writes this key, setting it to
     * false.
     */
    private static final String USER_MOBILE_BIND = "user_mobile_bind";

    // 钱包提示开关
    private static final String WALLET_TIPS_SWITCH = "wallet_tips_switch";

    // 收银台总金币
    private static final String TOTAL_GOLD = "total_gold";
    /**
     * setGuangDianTong can only store true, and the getter defaults to false, so the flag flips
     * one way once set.
     */
    private static final String GUANG_DIAN_TONG = "guang_dian_tong";

    // 我的提问未读条数
    private static final String MY_ASK_MSG_COUNT = "my_ask_msg_count";
    // 我的回答未读条数
    private static final String MY_ANSWER_MSG_COUNT = "my_answer_msg_count";
    // 运营消息
    private static final String OPS_NEW_MSG = "ops_new_msg";

    // 上一次拍照的图片地址
    private static final String PREV_TEMP_PHOTO_PATH = "prev_path";

    private static final String NOTIFICATION_SOUND_SWITCH = "notification_sound_switch";
    private static final String NOTIFICATION_MY_MESSAGE = "notification_my_message";
    private static final String NOTIFICATION_HOT_ACTIVITY = "notification_hot_activity";

    /**
     * Public, so code outside this class can address the same entry. It is written with apply in
     * setPushToken.
     */
    public static final String PUSH_TOKEN = "PUSH_TOKEN";

    /**
     * Holds the URL string given to setSplashUrl, with "" when none has been stored.
     */
    private static final String SPLASH_URL = "splash_url";

    /**
     * getHasHotActivity returns true until a value is explicitly stored.
     */
    private static final String HAS_HOT_ACTIVITY = "has_hot_activity";
    /**
     * Holds only the single most recent keyword; each setSearchKeyWord call replaces it.
     */
    private static final String SEARCH_KEYWORD = "search_keyword";

    // 标记是否是推荐讲解设置的年级
    private static final String RECOMMENT_GRADE_SETTING = "recomment_grade_setting";
    /**
     * Paired with RECOMMENT_KNOWLEDGEID_SETTING: the string entry defaults to "", and its id
     * counterpart defaults to -1.
     */
    private static final String RECOMMENT_KNOWLEDGE_SETTING = "recomment_knowledge_setting";

    // 标记推荐的年级
    private static final String RECOMMENT_GRADEID_SETTING = "recomment_gradeId_setting";
    // 标记是否是推荐讲解设置的科目
    private static final String RECOMMENT_SUBJECT_SETTING = "recomment_subject_setting";
    // 标记推荐的科目
    private static final String RECOMMENT_SUBJECTID_SETTING = "recomment_subjectId_setting";

    // 标记推荐的知识点
    private static final String RECOMMENT_KNOWLEDGEID_SETTING = "recomment_knowledgeId_setting";
    /**
     * Prefix for per-tag entries. A tag "x" is stored under "video_new_x", so any number of tags
     * can be tracked without declaring new constants.
     */
    private static final String VIDEO_NEW_TAG = "video_new_";

    //用户代理
    private static String userAgent = null;
    /**
     * Cache filled by getUserChannel; null means the channel has not yet been read successfully in
     * this process.
     */
    private static String userChannel = null;

    // 图片裁剪路径
    private static final String CROP_IMAGE_PATH = "crop_image_path";

    // APP 版本标记
    private static final String APP_VERSION = "app_version";

    /**
     * Read back by getToken with "" as the default. setToken writes it through the context it is
     * given, not an application context.
     */
    private static final String HTTP_TOKEN = "http_token";

    // 请求头中的Cookie
    private static final String COOKIE_KEY = "Cookie";

    // 需要保存的登录时的Cookie
    private static final String SET_COOKIE_KEY = "Set-Cookie";

    // 登录时保存的sessionid
    private static final String SESSION_COOKIE = "sessionid";

    /**
     * The stored key text is "device_id_json", which differs from the constant name; the value is
     * whatever string setDeviceUUID receives.
     */
    private static final String DEVICE_UUID = "device_id_json";

    // 基础数据缓存是否过期的标志
    private static final String CACHE_EXPIRES = "cache_expires";

    /**
     * These four name entries are blanked to "" together by clearKnowledgeSelection.
     */
    private static final String KNOWLEDGE_GRADE = "knowledge_grade";
    /**
     * The constant name is spelled KNOWLEDGE_SUBJEC while the stored key is "knowledge_subject".
     * The getter and setter both use this constant, so they stay consistent.
     */
    private static final String KNOWLEDGE_SUBJEC = "knowledge_subject";
    private static final String KNOWLEDGE_PRESS  = "knowledge_press";
    private static final String KNOWLEDGE_BOOK =  "knowledge_book";

    /**
     * The four id entries default to -1 and are reset to -1 by clearKnowledgeSelection, so -1
     * means no selection.
     */
    private static final String KNOWLEDGE_GRADE_ID = "knowledge_grade_id";
    private static final String KNOWLEDGE_SUBJECT_ID = "knowledge_subject_id";
    private static final String KNOWLEDGE_PRESS_ID = "knowledge_press_id";
    private static final String KNOWLEDGE_BOOK_ID = "knowledge_book_id";

    // IM Token
    public final static String IM_TOKEN = "IM_TOKEN";
    // IM 绑盒子信息
    public final static String BIND_MODEL = "BIND_MODEL";

    /**
     * Package-private entry point for every accessor. With a null context it uses
     * EDUApplication.getInstance(), so reads and writes still reach the same default file. Callers
     * that first call context.getApplicationContext() lose this fallback and need a non-null
     * context.
     */
    static SharedPreferences getSharedPreferences(Context context) {
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context) : PreferenceManager.getDefaultSharedPreferences(EDUApplication.getInstance());
    }

    /**
     * 根据某个key值移除SharedPrefrence存储的信息
     * @param context
     * @param keyName
     */
    public static void removeKey(Context context,String keyName) {
        // Checks for the key first, so a missing key causes no edit and no disk write.
        if(getSharedPreferences(context).contains(keyName)){
            // A fresh editor is taken after the contains check; the removal becomes visible and
            // persistent only when commit returns.
            SharedPreferences.Editor et_ = getSharedPreferences(context).edit();
            et_.remove(keyName);
            et_.commit();
        }
    }
    /**
     * Calls getApplicationContext on the argument, so a null context throws here rather than
     * reaching the fallback in getSharedPreferences.
     */
    public static void setContactsPermission(Context context, boolean param) {
        SharedPreferences.Editor et = getSharedPreferences(context.getApplicationContext()).edit();
        et.putBoolean(CONTACTS_PERMISSION, param);
        et.commit();
    }

    public static Boolean getContactsPermission(Context context) {
        // Returns true until false is explicitly stored. The result is a boxed Boolean, so
        // unboxing it into a boolean is always non-null here.
        return getSharedPreferences(context.getApplicationContext()).getBoolean(CONTACTS_PERMISSION,
                true);
    }

    public static void setLoginType(Context context, int loginType) {
        SharedPreferences.Editor et = getSharedPreferences(context.getApplicationContext()).edit();
        // Uses the literal key "login_type" instead of a constant; getLoginType must use the same
        // spelling and defaults to 0.
        et.putInt("login_type", loginType);
        et.commit();
    }

    public static int getLoginType(Context context) {
        return getSharedPreferences(context.getApplicationContext()).getInt("login_type", 0);
    }

    public static void setUserContactsLastUpdateTime(Context context, long lastUpdateTime) {
        SharedPreferences.Editor et = getSharedPreferences(context.getApplicationContext()).edit();
        // commit writes synchronously, so a getUserContactsLastUpdateTime call right after sees
        // the new value.
        et.putLong(USER_CONTACTS_LAST_UPDATE_TIME, lastUpdateTime);
        et.commit();
    }

    public static Long getUserContactsLastUpdateTime(Context context) {
        // Returns a boxed Long built from the primitive default 0 when the entry is missing.
        return getSharedPreferences(context.getApplicationContext()).getLong(
                USER_CONTACTS_LAST_UPDATE_TIME, 0);
    }

    public static void setUserPreviousLoginNumber(Context context, String number) {
        SharedPreferences.Editor et = getSharedPreferences(context.getApplicationContext()).edit();
        // Stores the number as given, including null; getString would then return the "" default
        // only if the key is absent.
        et.putString(USER_PREVIOUS_LOGIN_NUMBER, number);
        et.commit();
    }

    public static String getUserPreviousLoginNumber(Context context) {
        return getSharedPreferences(context.getApplicationContext()).getString(
                USER_PREVIOUS_LOGIN_NUMBER, "");
    }

    // Http Token
    public static void setToken(Context context, String token) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Overwrites any earlier token; there is no expiry handling here.
        et.putString(HTTP_TOKEN, token);
        et.commit();
    }

    public static void setPassword(Context context, String password) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(PASSWORD, password);
        et.commit();
    }

    public static String getPassword(Context context) {
        // Returns "" when no password is stored, so callers cannot tell "never set" apart from an
        // empty password.
        return getSharedPreferences(context).getString(PASSWORD, "");
    }

    public static String getToken(Context context) {
        return getSharedPreferences(context).getString(HTTP_TOKEN, "");
    }

    public static boolean getUserLogin(Context context) {
        // A null context returns false immediately instead of using the application-instance
        // fallback.
        return context != null ? getSharedPreferences(context).getBoolean(USER_LOGIN, false) : false;
    }

    //判断是精简版还是盒子版
    public static boolean getIsSimple(Context context) {
        // Literal key "isSimple", shared with setIsSimple; it defaults to false.
        return getSharedPreferences(context).getBoolean("isSimple", false);
    }

    public static void setIsSimple(Context context, boolean b) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean("isSimple", b);
        editor.commit();
    }

    /**
     * 判断是否为常规注册用户
     * @param context
     * @return
     */
    public static boolean getIsRegister(Context context) {
        // Written by setUserRegister, whose boolean parameter is named userLogin but is stored
        // under IS_REGISTER.
        return getSharedPreferences(context).getBoolean(IS_REGISTER, false);
    }

    public static String getUserMobile(Context context) {
        return getSharedPreferences(context).getString(USERMOBILE, "");
    }

    public static void setUserLogin(Context context, boolean userLogin) {
        // The IM connection is started only when logging in, and before the flag is written.
        // Passing false makes no IMClientService call here.
        if(userLogin){
            IMClientService.startConnect(context);
        }
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putBoolean(USER_LOGIN, userLogin);
        et.commit();
        // Logs the new value through the app's Debug helper after the commit has finished.
        Debug.e("setUserLogin","USER_LOGIN " + userLogin);
    }

    public static void setXxbMemberExpireTime(Context context, long endTime) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putLong(XXB_MEMBER_EXPIRE_TIME, endTime);
        et.commit();
    }

    public static long getXxbMemberExpireTime(Context context) {
        // Returns 0L when no expiry has been stored.
        return getSharedPreferences(context).getLong(XXB_MEMBER_EXPIRE_TIME, 0L);
    }

    public static void setXxbMemberType(Context context, String type) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(XXB_MEMBER_TYPE, type);
        et.commit();
    }

    public static String getXxbMemberType(Context context) {
        // The default "0" is returned when the type was never set.
        return getSharedPreferences(context).getString(XXB_MEMBER_TYPE, "0");
    }

    public static void setIsFirstLanuch(Context context) {
        // The setter takes no value and can only store false, so getIsFirstLanuch returns true
        // exactly until the first call.
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean("isfirstlanuch", false);
        editor.commit();
    }

    public static boolean getIsFirstLanuch(Context context) {
        return getSharedPreferences(context).getBoolean("isfirstlanuch", true);
    }

    public static void setIsFirstLanuchV2_4(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Separate key "isfirstlanuch_v2_4", so this flag is independent of the plain first-launch
        // flag above.
        editor.putBoolean("isfirstlanuch_v2_4", false);
        editor.commit();
    }

    public static boolean getIsFirstLanuchV2_4(Context context) {
        return getSharedPreferences(context).getBoolean("isfirstlanuch_v2_4", true);
    }

    /**
     * 是否首次进行拍照
     * @param context
     * @return
     */
    public static boolean getIsFirstTakePhoto(Context context) {
        // Defaults to true; setIsFirstTakePhoto is the only shown writer and stores false.
        return getSharedPreferences(context).getBoolean("is_first_take_photo", true);
    }

    /**
     * 设置是否首次进行拍照
     * @param context
     */
    public static void setIsFirstTakePhoto(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean("is_first_take_photo", false);
        editor.commit();
    }

    public static void setIsFirstLanuch_RedPack(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Same one-way pattern under the key "isfirstlanuch_red".
        editor.putBoolean("isfirstlanuch_red", false);
        editor.commit();
    }

    public static boolean getIsFirstLanuch_RedPack(Context context) {
        return getSharedPreferences(context).getBoolean("isfirstlanuch_red", true);
    }

    public static void setGGMsg(Context context, boolean have) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Literal key "isHave"; getGGMsg defaults it to false.
        editor.putBoolean("isHave", have);
        editor.commit();
    }

    public static boolean getGGMsg(Context context) {
        return getSharedPreferences(context).getBoolean("isHave", false);
    }

    public static void setUserRegister(Context context, boolean userLogin) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // The parameter name does not matter: the value is stored under IS_REGISTER, which
        // getIsRegister reads.
        et.putBoolean(IS_REGISTER, userLogin);
        et.commit();
    }

    public static void setUserMobile(Context context, String number) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(USERMOBILE, number);
        et.commit();
    }

    public static void setGGMsgCount(Context context, int ggcount) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Literal key "ggcount", read back by getGGMsgCount with default 0.
        et.putInt("ggcount", ggcount);
        et.commit();
    }

    public static int getGGMsgCount(Context context) {
        return getSharedPreferences(context).getInt("ggcount", 0);
    }

    public static void setAskMsgCount(Context context, int askCount) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Replaces the count rather than adding to it; the caller supplies the full new total.
        et.putInt(MY_ASK_MSG_COUNT, askCount);
        et.commit();
    }

    public static int getAskMsgCount(Context context) {
        return getSharedPreferences(context).getInt(MY_ASK_MSG_COUNT, 0);
    }

    public static void setAnswerMsgCount(Context context, int answerCount) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Same replace-not-add rule as the ask count.
        et.putInt(MY_ANSWER_MSG_COUNT, answerCount);
        et.commit();
    }

    public static int getAnswerMsgCount(Context context) {
        return getSharedPreferences(context).getInt(MY_ANSWER_MSG_COUNT, 0);
    }

    public static int getTotalGold(Context context) {
        // Zero both before the first setTotalGold call and after clearUserSharedPreferences resets
        // it.
        return getSharedPreferences(context).getInt(TOTAL_GOLD, 0);
    }

    public static void setTotalGold(Context context, int totalGold) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putInt(TOTAL_GOLD, totalGold);
        et.commit();
    }

    public static void setChatFriends(Context context, String chatFriends) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Stored as one opaque string; any structure inside it is up to the callers.
        et.putString(CHAT_FRIENDS, chatFriends);
        et.commit();
    }

    public static String getChatFriends(Context context) {
        return getSharedPreferences(context).getString(CHAT_FRIENDS, "");
    }

    public static void setWalletTipsSwitch(Context context, boolean bool) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putBoolean(WALLET_TIPS_SWITCH, bool);
        et.commit();
    }

    public static boolean getWalletTipsSwitch(Context context) {
        // Defaults to true, so the switch reads as on until false is stored.
        return getSharedPreferences(context).getBoolean(WALLET_TIPS_SWITCH, true);
    }

    public static void setCookie(Context context, String cookie) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Stored under "cookie_tag", apart from the "sessionid" entry that the session-cookie
        // methods use.
        et.putString(COOKIE_TAG, cookie);
        et.commit();
    }

    public static String getCookie(Context context) {
        return getSharedPreferences(context).getString(COOKIE_TAG, "");
    }

    public static void setAppVersion(Context context, int appVersion) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // An int that getAppVerstion returns as 0 before the first write.
        et.putInt(APP_VERSION, appVersion);
        et.commit();
    }

    public static int getAppVerstion(Context context) {
        return getSharedPreferences(context).getInt(APP_VERSION, 0);
    }

    public static void setDeviceUUID(Context context, String deviceId) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(DEVICE_UUID, deviceId);
        et.commit();
    }

    public static String getDeviceUUID(Context context) {
        // Returns "" until setDeviceUUID has stored a value.
        return getSharedPreferences(context).getString(DEVICE_UUID, "");
    }

    public static boolean getHasHotActivity(Context context) {
        return getSharedPreferences(context).getBoolean(HAS_HOT_ACTIVITY, true);
    }

    public static void setHasHotActivity(Context context, boolean has) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Overrides the true default that getHasHotActivity otherwise returns.
        et.putBoolean(HAS_HOT_ACTIVITY, has);
        et.commit();
    }

    public static void setBPAppID(Context context, String appID) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Paired with getBPAppID, which defaults to "".
        et.putString(BP_APP_ID, appID);
        et.commit();
    }

    public static String getBPAppID(Context context) {
        return getSharedPreferences(context).getString(BP_APP_ID, "");
    }

    public static void setBPChannelID(Context context, String channelID) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Paired with getBPChannelID, which defaults to "".
        et.putString(BP_CHANNEL_ID, channelID);
        et.commit();
    }

    /**
     * Resets only three entries: the user id to "", the mobile-bind flag to false and the total
     * gold to 0. It then cancels every notification this app has posted. Other entries, such as
     * the login flag, token, password and cookies, are left as they are.
     */
    public static void clearUserSharedPreferences(Context context) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(USER_ID, "");
        et.putBoolean(USER_MOBILE_BIND, false);
        et.putInt(TOTAL_GOLD, 0);
        // Commits before touching notifications, so the preference reset is kept even if the
        // notification step throws.
        et.commit();
        try {
            // Any exception from getting the service or cancelling is caught and printed, so this
            // method does not throw from this step.
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getBPChannelID(Context context) {
        // Returns "" when unset.
        return getSharedPreferences(context).getString(BP_CHANNEL_ID, "");
    }

    public static String getRequestID(Context context) {
        // Returns "" when nothing has been stored under "bp_request_id".
        return getSharedPreferences(context).getString(BP_REQUEST_ID, "");
    }

    public static void setCookieExpires(Context context, long cookieExpire) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Stored as a long; getCookieExpires returns 0L when unset.
        et.putLong(COOKIE_EXPIRE, cookieExpire);
        et.commit();
    }

    public static long getCookieExpires(Context context) {
        return getSharedPreferences(context).getLong(COOKIE_EXPIRE, 0L);
    }

    public static UserInfo getCurrentUserInfo(Context context) {
        // A null context gives null without querying. Otherwise the stored user id, or "" when
        // none is stored or after clearUserSharedPreferences, is handed to
        // UserInfoDao.queryByUserId.
        return context == null ? null : UserInfoDao.queryByUserId(context, getSharedPreferences(context).getString(USER_ID, ""));
    }

    public static void setCurrentUserInfo(Context context, UserInfo currentUserInfo) {
        // Saves only the DAO record. USER_ID is not written here, so getCurrentUserInfo finds this
        // user only after setCurrentUserId has stored the matching id.
        if (context != null) {
            UserInfoDao.saveUserInfo(context, currentUserInfo);
        }
    }

    public static void setCurrentUserId(Context context, UserInfo currentUserId) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Takes a UserInfo and stores its getUser_id(), so a null argument throws
        // NullPointerException.
        et.putString(USER_ID, currentUserId.getUser_id());
        et.commit();
    }

    public static String getUserId(Context context) {
        // Same stored id that getCurrentUserInfo uses for its DAO lookup.
        return getSharedPreferences(context).getString(USER_ID, "");
    }

    public static void setSearchKeyWord(Context context, String searchWord) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Replaces the previous keyword.
        et.putString(SEARCH_KEYWORD, searchWord);
        et.commit();
    }

    public static int getStepInfo(Context context, String dateTime) {
        // The key is MOVE_STEP followed by dateTime, e.g. dateTime "d1" reads "move_stepd1". It
        // returns -1 when no entry exists for that suffix.
        return getSharedPreferences(context).getInt(MOVE_STEP + dateTime, -1);
    }

    public static String getSearchKeyWord(Context context) {
        return getSharedPreferences(context).getString(SEARCH_KEYWORD, "");
    }

    public static void setUserName(Context context, String searchWord) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // The parameter is named searchWord but is stored as the user name under USER_NAME.
        et.putString(USER_NAME, searchWord);
        et.commit();
    }

    public static String getUserName(Context context) {
        return getSharedPreferences(context).getString(USER_NAME, "");
    }

    public static void setOrderNo(Context context, String orderNo) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Keeps only the latest order number.
        et.putString(ORDER_NO, orderNo);
        et.commit();
    }

    public static String getOrderNo(Context context) {
        return getSharedPreferences(context).getString(ORDER_NO, "");
    }

    public static void setPhoneNu(Context context, String phoneNu) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Stored separately from USERMOBILE and USER_PREVIOUS_LOGIN_NUMBER; the three entries are
        // not synced.
        et.putString(PHONE_NU, phoneNu);
        et.commit();
    }

    public static String getPhoneNu(Context context) {
        return getSharedPreferences(context).getString(PHONE_NU, "");
    }

    public static void checkSessionCookie(Map<String, String> responseHeaders, Context context) {
        // Acts only when the map has the exact key "Set-Cookie" and its value starts with
        // "sessionid". A header named with different capitalisation, or a first cookie with
        // another name, is ignored.
        if (responseHeaders.containsKey(SET_COOKIE_KEY)
                && responseHeaders.get(SET_COOKIE_KEY).startsWith(SESSION_COOKIE)) {
            String cookie = responseHeaders.get(SET_COOKIE_KEY);
            if (cookie.length() > 0) {
                // Takes the first ";"-separated part, then its "=" parts. For "sessionid=abc123;
                // Path=/" this gives "sessionid=abc123", then ["sessionid","abc123"], and stores
                // "abc123".
                String[] splitCookie = cookie.split(";");
                String[] splitSessionID = splitCookie[0].split("=");
                // With no "=" (value "sessionid") it stores "", which replaces any earlier session
                // id. For "sessionid=a=b" the split yields three parts and only "a" is kept.
                cookie = splitSessionID.length > 1 ? splitSessionID[1] : "";
                // Written with commit, so a request built right after this call by
                // addSessionCookie sees the new id.
                SharedPreferences.Editor et = getSharedPreferences(context).edit();
                et.putString(SESSION_COOKIE, cookie);
                et.commit();
            }
        }
    }

    /**
     * Adds session cookie to headers if exists.
     *
     * @param headers
     */
    public static void addSessionCookie(Map<String, String> headers, Context context) {
        // Reads the id stored by checkSessionCookie; an empty value adds nothing to the headers.
        String sessionId = getSharedPreferences(context).getString(SESSION_COOKIE, "");
        if (sessionId.length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(SESSION_COOKIE);
            builder.append("=");
            builder.append(sessionId);
            // Puts the session pair before any existing Cookie value. Stored id "abc123" and an
            // existing "lang=en" give "sessionid=abc123; lang=en".
            if (headers.containsKey(COOKIE_KEY)) {
                builder.append("; ");
                builder.append(headers.get(COOKIE_KEY));
            }

            // Replaces the map's Cookie entry. Each call prepends another pair, so it should be
            // called once per header map.
            headers.put(COOKIE_KEY, builder.toString());
        }
    }

    public static void setTeacherName(Context context, String teacherName) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Literal key "teachername"; the teacher and sale entries below each use their own literal
        // key with "" as the default.
        et.putString("teachername", teacherName);
        et.commit();
    }

    public static String getTeacherName(Context context) {
        return getSharedPreferences(context).getString("teachername", "");
    }

    public static void setTeacherMobile(Context context, String teacherMobile) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Literal key "teachermobile", read back by getTeacherMobile.
        et.putString("teachermobile", teacherMobile);
        et.commit();
    }

    public static String getTeacherMobile(Context context) {
        return getSharedPreferences(context).getString("teachermobile", "");
    }

    public static void setSaleName(Context context, String saleName) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Literal key "salename", read back by getSaleName.
        et.putString("salename", saleName);
        et.commit();
    }

    public static String getSaleName(Context context) {
        return getSharedPreferences(context).getString("salename", "");
    }

    public static void setSaleMobile(Context context, String saleMobile) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Literal key "salemobile", read back by getSaleMobile.
        et.putString("salemobile", saleMobile);
        et.commit();
    }

    public static String getSaleMobile(Context context) {
        return getSharedPreferences(context).getString("salemobile", "");
    }

    public static void setTempPhotoPath(Context context, String path) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Stored under "prev_path"; only the last path is kept.
        et.putString(PREV_TEMP_PHOTO_PATH, path);
        et.commit();
    }

    public static String getTempPhotoPath(Context context) {
        return getSharedPreferences(context).getString(PREV_TEMP_PHOTO_PATH, "");
    }

    public static void setTips(Context context, boolean tips) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putBoolean(TIPS_ON, tips);
        et.commit();
    }

    public static boolean getTips(Context context) {
        // Defaults to true until setTips stores a value.
        return getSharedPreferences(context).getBoolean(TIPS_ON, true);
    }

    public static int getUserTopTagId(Context context) {
        // Default 1 applies when no top tag id has been stored.
        return getSharedPreferences(context).getInt(TOP_TAGS_ID, 1);
    }

    public static void setUserTopTagId(Context context, int topTagId) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putInt(TOP_TAGS_ID, topTagId);
        et.commit();
    }

    public static int getUserTagId(Context context) {
        // Default -1 applies when no tag id has been stored.
        return getSharedPreferences(context).getInt(TAGS_ID, -1);
    }

    public static void setUserTagId(Context context, int tagId) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putInt(TAGS_ID, tagId);
        et.commit();
    }

    public static String getUserTagName(Context context) {
        return getSharedPreferences(context).getString(TAGS_NAME, "");
    }

    public static void setUserTagName(Context context, String tagName) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(TAGS_NAME, tagName);
        et.commit();
    }

    public static String getUserClassName(Context context) {
        // Returns a fixed default label when no class name has been stored, not "".
        return getSharedPreferences(context).getString(CLASS_NAME, "已解答 全部");
    }

    public static void setUserClassName(Context context, String className) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(CLASS_NAME, className);
        et.commit();
    }

    // vip 的金币
    public static void setVipTotalCount(Context context, String txt) {
        // Stored as text, not a number, so callers parse it themselves; the getter returns "" when
        // unset.
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(VIP_TOTAL_GOLD, txt);
        et.commit();
    }

    public static String getVipTotalCount(Context context) {
        return getSharedPreferences(context).getString(VIP_TOTAL_GOLD, "");
    }

    /**
     * 获取用户代理
     *
     * @param context
     * @return
     */
    public static String getUserAgent(Context context) {
        // Built once and cached in userAgent for the rest of the process; later calls ignore the
        // context and return the same string.
        if (userAgent == null) {
            getVersionName(context);
            // Device model and OS release come from Build. The app version is the fixed text
            // "5.0.0" and the version field is "1", not values read from the package.
            String dev_model = Build.MODEL;
            String sys_ver = Build.VERSION.RELEASE;
            ModelSys modelSys = new ModelSys();
            // The app name is read from the R.string.app_name resource of the given context.
            modelSys.setApp_name(context.getResources().getString(R.string.app_name));
            modelSys.setApp_ver("5.0.0");
            modelSys.setDev_model(dev_model);
            modelSys.setSys_name("Android");
            modelSys.setSys_ver(sys_ver);
            modelSys.setVersion("1");
            // The cached agent is the Gson JSON form of the ModelSys object, so its field names
            // come from ModelSys.
            userAgent = new Gson().toJson(modelSys);
        }
        return userAgent;
    }

    public static String getUserChannel(Context context) {
        // Reads the channel through ChannelReader, passing "channel_null" as the second argument.
        // The result is cached only when it is non-null; a null result is retried on the next
        // call.
        if (userChannel == null) {
            userChannel = ChannelReader.getChannel(context, "channel_null");
        }
        return userChannel;
    }

    /**
     * Returns "versionName,versionCode" for this package, e.g. name "a" and code 7 give "a,7". Any
     * exception is swallowed and null is returned.
     */
    private static String getVersionName(Context context) {
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName + "," + pi.versionCode;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static void setAppNew(Context context) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Can only store false, so getAppNew returns true exactly until the first call.
        et.putBoolean(IS_NEW, false);
        et.commit();
    }

    public static void setGuangDianTong(Context context) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Can only store true; nothing here sets the flag back to false.
        et.putBoolean(GUANG_DIAN_TONG, true);
        et.commit();
    }

    public static boolean getGuangDianTong(Context context) {
        return getSharedPreferences(context).getBoolean(GUANG_DIAN_TONG, false);
    }

    public static void setSplashUrl(Context context, String url) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Replaces the stored splash URL; getSplashUrl returns "" before the first write.
        et.putString(SPLASH_URL, url);
        et.commit();
    }

    public static String getSplashUrl(Context context) {
        return getSharedPreferences(context).getString(SPLASH_URL, "");
    }

    public static boolean getAppNew(Context context) {
        // The read side of IS_NEW, with true as the default.
        return getSharedPreferences(context).getBoolean(IS_NEW, true);
    }

    public static boolean getLoginOutIsNeeded(Context context) {
        // Reads IS_NEW2, defaulting to true; only setLoginOutIsNeeded writes it, and only false.
        return getSharedPreferences(context).getBoolean(IS_NEW2, true);
    }

    public static void setLoginOutIsNeeded(Context context) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putBoolean(IS_NEW2, false);
        et.commit();
    }

    public static void setOpsUnreadCount(Context context, int msgCount) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Replaces the unread total; increaseOpsMsg builds on this for single increments.
        et.putInt(OPS_NEW_MSG, msgCount);
        et.commit();
    }

    public static int getOpsUnreadCount(Context context) {
        return getSharedPreferences(context).getInt(OPS_NEW_MSG, 0);
    }

    public static void increaseOpsMsg(Context context) {
        // Reads the current count and writes count plus one in a separate commit, e.g. 3 becomes
        // 4. There is no lock around the two calls.
        int count = getOpsUnreadCount(context);
        setOpsUnreadCount(context, ++count);
    }

    /**
     * 判断缓存数据是否过期（超过7天）
     * @param context
     * @param time
     * @return 过期返回true, 反之false
     */
    public static boolean isCacheExpires(Context context, long time) {
        SharedPreferences getPrefs = getSharedPreferences(context);
        // A missing entry reads as 0, so any time past seven days after the epoch counts as
        // expired until setCacheExpires has stored a load time.
        long lastLoad = getPrefs.getLong(CACHE_EXPIRES, 0);

        // Seven days in milliseconds is 604,800,000, computed as a long. With lastLoad = 1,000,
        // time 604,801,000 gives a difference equal to the limit and returns false; one
        // millisecond later returns true.
        return time - lastLoad > 7L * 24 * 60 * 60 * 1000;
    }

    public static void setCacheExpires(Context context, long time) {
        // Callers store the moment the cache was loaded; isCacheExpires compares later times
        // against it.
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putLong(CACHE_EXPIRES, time);
        et.commit();
    }

    public static String getJID(Context context) {
        // Returns "" until setJID has stored a value.
        return getSharedPreferences(context).getString(USER_JID, "");
    }

    public static void setJID(Context context, String jid) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(USER_JID, jid);
        et.commit();
    }

    public static String getKnowledgeGrade(Context context) {
        // Cleared to "" by clearKnowledgeSelection, the same value as the unset default.
        return getSharedPreferences(context).getString(KNOWLEDGE_GRADE, "");
    }

    public static void setKnowledgeGrade(Context context, String knowledgeGrade) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(KNOWLEDGE_GRADE, knowledgeGrade);
        et.commit();
    }

    public static String getKnowledgeSubject(Context context) {
        // Uses the KNOWLEDGE_SUBJEC constant, matching its setter.
        return getSharedPreferences(context).getString(KNOWLEDGE_SUBJEC, "");
    }

    public static void setKnowledgeSubject(Context context, String knowledgeSubjec) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(KNOWLEDGE_SUBJEC, knowledgeSubjec);
        et.commit();
    }

    public static String getKnowledgePress(Context context) {
        // Returns "" when unset or after clearKnowledgeSelection.
        return getSharedPreferences(context).getString(KNOWLEDGE_PRESS, "");
    }

    public static void setKnowledgePress(Context context, String knowledgePress) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(KNOWLEDGE_PRESS, knowledgePress);
        et.commit();
    }

    public static String getKnowledgeBook(Context context) {
        // Returns "" when unset or after clearKnowledgeSelection.
        return getSharedPreferences(context).getString(KNOWLEDGE_BOOK, "");
    }

    public static void setKnowledgeBook(Context context, String knowledgeBook) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(KNOWLEDGE_BOOK, knowledgeBook);
        et.commit();
    }

    /**
     * 从本地拿到相应的知识点
     * @param context
     * @return
     */
    public static int getKnowledgeGradeID(Context context) {
        // -1 means no grade has been stored, or the selection was cleared.
        return getSharedPreferences(context).getInt(KNOWLEDGE_GRADE_ID, -1);
    }

    /**
     * 如果有更新,设置知识点
     * @param context
     * @param knowledgeGradeID
     * @return 有更新返回true
     */
    public static boolean setKnowledgeGradeID(Context context, int knowledgeGradeID) {
        // Compares with the stored id first and writes only when it differs. With 3 stored,
        // passing 5 writes and returns true, while passing 3 returns false with no write; with
        // nothing stored, passing -1 also returns false.
        if (getKnowledgeGradeID(context) == knowledgeGradeID) {
            return false;
        } else {
            SharedPreferences.Editor et = getSharedPreferences(context).edit();
            et.putInt(KNOWLEDGE_GRADE_ID, knowledgeGradeID);
            et.commit();

            return true;
        }
    }

    /**
     * Reads the stored knowledge subject ID
     * @param context
     * @return
     */
    public static int getKnowledgeSubjectID(Context context) {
        // -1 means no subject id has been stored.
        return getSharedPreferences(context).getInt(KNOWLEDGE_SUBJECT_ID, -1);
    }

    /**
     * If there is an update, knowledge
     * @param context
     * @param knowledgeSubjectID
     * @return 有更新返回true
     */
    public static boolean setKnowledgeSubjectID(Context context, int knowledgeSubjectID) {
        // Same compare-then-write rule: true only when a different id was committed.
        if (getKnowledgeSubjectID(context) == knowledgeSubjectID) {
            return false;
        } else {
            SharedPreferences.Editor et = getSharedPreferences(context).edit();
            et.putInt(KNOWLEDGE_SUBJECT_ID, knowledgeSubjectID);
            et.commit();

            return true;
        }
    }

    /**
     * Reads the stored knowledge press ID
     * @param context
     * @return
     */
    public static int getKnowledgePressID(Context context) {
        // -1 means no press id has been stored.
        return getSharedPreferences(context).getInt(KNOWLEDGE_PRESS_ID, -1);
    }

    /**
     * If there is an update, set knowledge
     *
     * @param context
     * @param knowledgePressID
     * @return 有更新返回true
     */
    public static boolean setKnowledgePressID(Context context, int knowledgePressID) {
        // Returns false without a write when the id equals the stored value or the -1 default.
        if (getKnowledgePressID(context) == knowledgePressID) {
            return false;
        } else {
            SharedPreferences.Editor et = getSharedPreferences(context).edit();
            et.putInt(KNOWLEDGE_PRESS_ID, knowledgePressID);
            et.commit();

            return true;
        }
    }

    /**
     * Reads the stored knowledge book ID
     * @param context
     * @return
     */
    public static int getKnowledgeBookID(Context context) {
        // -1 means no book id has been stored.
        return getSharedPreferences(context).getInt(KNOWLEDGE_BOOK_ID, -1);
    }

    /**
     * If there is an update, set knowledge
     *
     * @param context
     * @param knowledgeBookID
     * @return 有更新返回true
     */
    public static boolean setKnowledgeBookID(Context context, int knowledgeBookID) {
        // Returns true only after committing an id that differs from the current one.
        if (getKnowledgeBookID(context) == knowledgeBookID) {
            return false;
        } else {
            SharedPreferences.Editor et = getSharedPreferences(context).edit();
            et.putInt(KNOWLEDGE_BOOK_ID, knowledgeBookID);
            et.commit();

            return true;
        }
    }

    /**
     * Clears the stored knowledge selection
     *
     * @param context
     */
    public static void clearKnowledgeSelection(Context context) {
        // Writes the same values the getters use as defaults, "" for names and -1 for ids, so
        // after this call the selection reads as never set.
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(KNOWLEDGE_GRADE, "");
        et.putString(KNOWLEDGE_SUBJEC, "");
        et.putString(KNOWLEDGE_PRESS, "");
        et.putString(KNOWLEDGE_BOOK, "");

        et.putInt(KNOWLEDGE_GRADE_ID, -1);
        et.putInt(KNOWLEDGE_SUBJECT_ID, -1);
        et.putInt(KNOWLEDGE_PRESS_ID, -1);
        et.putInt(KNOWLEDGE_BOOK_ID, -1);

        // All eight entries go into one editor and one commit, so they are written together.
        et.commit();
    }

    public static String getSelectedTeacherSubject(Context context) {
        // Key "selected_teacher_prefix_subject"; each of the six selected-teacher entries defaults
        // to "".
        return getSharedPreferences(context).getString(SELECTED_TEACHER_PREFIX + "_subject", "");
    }

    public static void setSelectedTeacherSubject(Context context, String subject) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(SELECTED_TEACHER_PREFIX + "_subject", subject);
        et.commit();
    }

    public static String getSelectedTeacherSubjectId(Context context) {
        // Key "selected_teacher_prefix_subject_id", stored as a String even though it holds an id.
        return getSharedPreferences(context).getString(SELECTED_TEACHER_PREFIX + "_subject_id", "");
    }

    public static void setSelectedTeacherSubjectId(Context context, String subjectId) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(SELECTED_TEACHER_PREFIX + "_subject_id", subjectId);
        et.commit();
    }

    public static String getSelectedTeacherGrade(Context context) {
        // Key "selected_teacher_prefix_grade".
        return getSharedPreferences(context).getString(SELECTED_TEACHER_PREFIX + "_grade", "");
    }

    public static void setSelectedTeacherGrade(Context context, String grade) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(SELECTED_TEACHER_PREFIX + "_grade", grade);
        et.commit();
    }

    public static String getSelectedTeacherGradeId(Context context) {
        // Key "selected_teacher_prefix_grade_id", kept as a String.
        return getSharedPreferences(context).getString(SELECTED_TEACHER_PREFIX + "_grade_id", "");
    }

    public static void setSelectedTeacherGradeId(Context context, String gradeId) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(SELECTED_TEACHER_PREFIX + "_grade_id", gradeId);
        et.commit();
    }

    public static String getSelectedTeacherCity(Context context) {
        // Key "selected_teacher_prefix_city".
        return getSharedPreferences(context).getString(SELECTED_TEACHER_PREFIX + "_city", "");
    }

    public static void setSelectedTeacherCity(Context context, String city) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(SELECTED_TEACHER_PREFIX + "_city", city);
        et.commit();
    }

    public static String getSelectedTeacherCityId(Context context) {
        // Key "selected_teacher_prefix_city_id", kept as a String.
        return getSharedPreferences(context).getString(SELECTED_TEACHER_PREFIX + "_city_id", "");
    }

    public static void setSelectedTeacherCityId(Context context, String cityId) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(SELECTED_TEACHER_PREFIX + "_city_id", cityId);
        et.commit();
    }

    public static void setVideoNewTag(Context context, String tag) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Marks a tag as seen by storing 0 under "video_new_" plus the tag; each tag has its own
        // entry.
        et.putInt(VIDEO_NEW_TAG + tag, 0);
        et.commit();
    }

    public static int getVideoNewTag(Context context, String tag) {
        // Returns 1 for a tag that setVideoNewTag has never marked, and 0 afterwards.
        return getSharedPreferences(context).getInt(VIDEO_NEW_TAG + tag, 1);
    }

    // 是否标记是推荐讲解设置的年级
    public static void setRecommentGrade(Context context, String param) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // A string entry, separate from the int id stored by setRecommentGradeId.
        et.putString(RECOMMENT_GRADE_SETTING, param);
        et.commit();
    }

    public static String getRecommentGrade(Context context) {
        return getSharedPreferences(context).getString(RECOMMENT_GRADE_SETTING, "");
    }

    // 是否是推荐讲解设置的年级对应的id
    public static void setRecommentGradeId(Context context, int param) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // The getter returns -1 when no grade id has been stored.
        et.putInt(RECOMMENT_GRADEID_SETTING, param);
        et.commit();
    }

    public static int getRecommentGradeId(Context context) {
        return getSharedPreferences(context).getInt(RECOMMENT_GRADEID_SETTING, -1);
    }

    // 是否标记是推荐讲解设置的科目
    public static void setRecommentSubject(Context context, String param) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // A string entry, separate from the int subject id.
        et.putString(RECOMMENT_SUBJECT_SETTING, param);
        et.commit();
    }

    public static String getRecommentSubject(Context context) {
        return getSharedPreferences(context).getString(RECOMMENT_SUBJECT_SETTING, "");
    }

    // 是否是推荐讲解设置的科目对应的id
    public static void setRecommentSubjectId(Context context, int param) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // The getter returns -1 when no subject id has been stored.
        et.putInt(RECOMMENT_SUBJECTID_SETTING, param);
        et.commit();
    }

    public static int getRecommentSubjectId(Context context) {
        return getSharedPreferences(context).getInt(RECOMMENT_SUBJECTID_SETTING, -1);
    }

    // 是否标记是推荐讲解设置的知识点
    public static void setRecommentKnowledge(Context context, String param) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Read back by getRecommentKnowledge, defaulting to "".
        et.putString(RECOMMENT_KNOWLEDGE_SETTING, param);
        et.commit();
    }

    public static String getExercisesubject(Context context) {
        // Key "exercise_grade_subject", with "" when unset.
        return getSharedPreferences(context).getString(EXERCISE_GRADE_SUBJECT, "");
    }

    public static void setExercisesubject(Context context, String subject) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(EXERCISE_GRADE_SUBJECT, subject);
        et.commit();
    }

    public static String getRecommentKnowledge(Context context) {
        return getSharedPreferences(context).getString(RECOMMENT_KNOWLEDGE_SETTING, "");
    }

    // 是否是推荐讲解设置的知识点对应的id
    public static void setRecommentKnowledgeId(Context context, int param) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // The getter returns -1 when no knowledge id has been stored.
        et.putInt(RECOMMENT_KNOWLEDGEID_SETTING, param);
        et.commit();
    }

    public static int getRecommentKnowledgeId(Context context) {
        return getSharedPreferences(context).getInt(RECOMMENT_KNOWLEDGEID_SETTING, -1);
    }

    // 存储键值对

    public static void setValueByKey(Context context, String key, String param) {
        // Writes under any caller-chosen key in the same file as every constant above. For
        // example, key "user_id" would replace the stored user id.
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        et.putString(key, param);
        et.commit();
    }

    public static String getValueByKey(Context context, String key) {
        // Returns "" for a missing key. If the key holds a non-String value written by another
        // setter, SharedPreferences throws ClassCastException.
        return getSharedPreferences(context).getString(key, "");
    }

    // 裁剪图片地址
    public static void setCropImagePath(Context context, String path) {
        SharedPreferences.Editor et = getSharedPreferences(context).edit();
        // Replaces the last crop path; getCropImagePath returns "" when unset.
        et.putString(CROP_IMAGE_PATH, path);
        et.commit();
    }

    public static String getCropImagePath(Context context) {
        return getSharedPreferences(context).getString(CROP_IMAGE_PATH, "");
    }

    public static void setIMToken(Context context, String IMToken) {
        // apply updates the in-memory preferences at once and writes to disk later, so a
        // getIMToken call right after sees the new value.
        getSharedPreferences(context).edit().putString(IM_TOKEN, IMToken).apply();
    }

    public static String getIMToken(Context context) {
        return getSharedPreferences(context).getString(IM_TOKEN, "");
    }

    public static void setBindModel(Context context, BindModel bindModel) {
        // Stores the model as Gson JSON text with apply; getBindModel parses it back with the same
        // class.
        getSharedPreferences(context).edit().putString(BIND_MODEL, new Gson().toJson(bindModel)).apply();
    }

    public static BindModel getBindModel(Context context) {
        String strModel = getSharedPreferences(context).getString(BIND_MODEL, "");
        // An empty or missing entry gives null, so callers must handle a null BindModel.
        if (!TextUtils.isEmpty(strModel)) {
            return new Gson().fromJson(strModel, BindModel.class);
        }
        return null;
    }


    public static void setPushToken(Context context, String token) {
        // Written with apply, like the IM token, instead of a blocking commit.
        getSharedPreferences(context).edit().putString(PUSH_TOKEN, token).apply();
    }

    public static String getPushToken(Context context) {
        // Returns "" until a push token has been stored.
        return getSharedPreferences(context).getString(PUSH_TOKEN, "");
    }

}
