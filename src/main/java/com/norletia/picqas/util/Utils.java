package com.norletia.picqas.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.CWACCameraActivity;
import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.PayResultService;
import com.norletia.picqas.R;
import com.norletia.picqas.RechargeOptionActivity;
import com.norletia.picqas.adapter.ExerciseBookTeacherDetailAdapter;
import com.norletia.picqas.api.AudioApi;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.EducationAPI;
import com.norletia.picqas.api.FamousTeacherCoursewareAPI;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.model.Answer;
import com.norletia.picqas.model.BuyModel;
import com.norletia.picqas.model.ClassModel;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.model.Item;
import com.norletia.picqas.pay.PayUtilHelper;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import song.image.crop.CropImageActivity;

/**
 * App-wide static helpers: double-click guards, toasts, ContentValues filling, the VIP gate and the
 * coin purchase flow, subject / grade / knowledge lookups from the stored lists, image helpers,
 * password hashing and the reversible cipher for the remembered password.
 */
public class Utils {

    private static final String TAG = "Utils";

    // ---------------------------------------------------------------------------------------------
    // Double-click guards. Each keeps its own last accepted tap time.
    // ---------------------------------------------------------------------------------------------

    private static long lastClickTime;
    private static long lastClickTimeLong;
    private static long lastClickTimeShort;

    /**
     * True when called again within 800 ms of the last accepted call; such a call is not recorded,
     * so a burst of taps is dropped until the window has passed.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long diff = now - lastClickTime;
        if (diff > 0 && diff < 800) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The longer guard (1000 ms) used for the camera and other heavy screens.
     */
    public static synchronized boolean isFastDoubleClickLong() {
        long now = System.currentTimeMillis();
        long diff = now - lastClickTimeLong;
        if (diff > 0 && diff < 1000) {
            return true;
        }
        lastClickTimeLong = now;
        return false;
    }

    /**
     * The short guard (500 ms) used for praise taps and dialog buttons.
     */
    public static synchronized boolean isFastDoubleClickShort() {
        long now = System.currentTimeMillis();
        long diff = now - lastClickTimeShort;
        if (diff > 0 && diff < 500) {
            return true;
        }
        lastClickTimeShort = now;
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Toasts and logging
    // ---------------------------------------------------------------------------------------------

    /**
     * Shows a short toast on the main thread. Nothing for a null context or empty text.
     */
    public static void showToast(final Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a short toast with a string resource.
     */
    public static void displayToast(final Context context, final int resId) {
        if (context == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Told once the server reports the profile's completeness changed.
     */
    public static void completeMsgTost(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppUtils.showTextToast(activity, "个人资料已更新");
    }

    /**
     * Logs a long string in pieces, since logcat cuts a single line at about 4000 characters.
     */
    public static void debugLongStr(String tag, String str) {
        if (str == null) {
            Debug.d(tag, "null");
            return;
        }
        int chunk = 3000;
        for (int start = 0; start < str.length(); start += chunk) {
            Debug.d(tag, str.substring(start, Math.min(str.length(), start + chunk)));
        }
    }

    /**
     * Counts a page visit in the analytics tools under the given event id.
     */
    public static void reportPageVisit(Context context, String eventId) {
        if (context == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        MobclickAgent.onEvent(context, eventId);
        TCAgent.onEvent(context, eventId);
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Database values and hidden strings
    // ---------------------------------------------------------------------------------------------

    /**
     * Puts value under key only when it is not null, so a missing field neither writes "null" nor
     * overwrites a stored column on update.
     */
    public static void checkWheatherNull(ContentValues values, String key, Object value) {
        if (values == null || key == null || value == null) {
            return;
        }
        if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else if (value instanceof Byte) {
            values.put(key, (Byte) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, value.toString());
        }
    }

    /** Hidden-string place: the original encoding is unknown, the text is kept as is. */
    public static String encodeUTF8String(String str) {
        return str;
    }

    /** Hidden-string place: no decoder, the stored text is returned as is. */
    public static String decodeUTF8String(String str) {
        return str;
    }

    // ---------------------------------------------------------------------------------------------
    // Hashing and the remembered-password cipher
    // ---------------------------------------------------------------------------------------------

    /**
     * The password as the server expects it: the lower-case hex MD5 of password followed by the
     * salt code from getSaltcodeByMobile. Null when the password is null.
     */
    public static String toMD5(String password, String saltcode) {
        if (password == null) {
            return null;
        }
        return MD5Util.md5s(password + (saltcode == null ? "" : saltcode));
    }

    /**
     * AES (CBC, PKCS5) with a key made from the SHA-256 of seed and a random IV, which is put in
     * front of the cipher text, and an HMAC-SHA256 of both after it (so a wrong seed cannot pass
     * for the right one). The result is Base64 text; an empty string if encryption fails.
     */
    public static String encrypt(String seed, String clearText) {
        if (clearText == null) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyFromSeed(seed), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(clearText.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + encrypted.length + 32];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            Mac mac = macFromSeed(seed);
            mac.update(out, 0, iv.length + encrypted.length);
            mac.doFinal(out, iv.length + encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Debug.e(TAG, "encrypt failed " + e);
            return "";
        }
    }

    /**
     * Reverses encrypt with the same seed. An empty string when the text is not something encrypt
     * wrote with that seed.
     */
    public static String decrypt(String seed, String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            int body = in.length - 32;
            if (body <= 16) {
                return "";
            }
            Mac mac = macFromSeed(seed);
            mac.update(in, 0, body);
            if (!MessageDigest.isEqual(mac.doFinal(), Arrays.copyOfRange(in, body, in.length))) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyFromSeed(seed), new IvParameterSpec(in, 0, 16));
            byte[] clear = cipher.doFinal(in, 16, body - 16);
            return new String(clear, "UTF-8");
        } catch (Exception e) {
            Debug.e(TAG, "decrypt failed " + e);
            return "";
        }
    }

    private static SecretKeySpec keyFromSeed(String seed) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] digest = sha.digest((seed == null ? "" : seed).getBytes("UTF-8"));
        byte[] key = new byte[16];
        System.arraycopy(digest, 0, key, 0, key.length);
        return new SecretKeySpec(key, "AES");
    }

    private static Mac macFromSeed(String seed) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] digest = sha.digest((seed == null ? "" : seed).getBytes("UTF-8"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(digest, 16, 16, "HmacSHA256"));
        return mac;
    }

    // ---------------------------------------------------------------------------------------------
    // Login, VIP membership and the coin purchase flow
    // ---------------------------------------------------------------------------------------------

    /**
     * True when the logged-in user is the one with the given id.
     */
    public static boolean isMeLogin(String userId, Context context) {
        if (context == null || TextUtils.isEmpty(userId) || !PrefAppStore.getUserLogin(context)) {
            return false;
        }
        return userId.equals(PrefAppStore.getUserId(context));
    }

    /**
     * The VIP gate. Decided only from what the server stored (getPerInfo / getUserVipInfo): a
     * logged-in user whose vip_type is "2" (active; "0" none, "3" terminated, "4" expired) and
     * whose vip_expire_time, when given, has not passed.
     */
    public static boolean isXxbMember(Context context) {
        if (context == null || !PrefAppStore.getUserLogin(context)) {
            return false;
        }
        if (!"2".equals(PrefAppStore.getXxbMemberType(context))) {
            return false;
        }
        long expire = PrefAppStore.getXxbMemberExpireTime(context);
        if (expire <= 0) {
            return true;
        }
        // The payment API sends milliseconds; a value in seconds is scaled to compare.
        if (expire < 100000000000L) {
            expire *= 1000;
        }
        return expire > System.currentTimeMillis();
    }

    /**
     * Reads the wallet balance from the server (/payment/api/student_total_gold) and stores it.
     */
    public static void updateLocalPrefGold(Context context) {
        fetchTotalGold(context, null);
    }

    private interface GoldCallback {
        void onGold(int totalGold);
    }

    /**
     * Asks the server for the balance. On an answer with status 0 it is stored; the callback gets
     * the stored balance in every case (the old one when the server could not be asked).
     */
    private static void fetchTotalGold(final Context context, final GoldCallback callback) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        EducationAPI api = new EducationAPI(context);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    if (json.optInt("status", -1) == 0) {
                        JSONObject res = json.optJSONObject("result");
                        if (res != null && res.has("totalGold")) {
                            PrefAppStore.setTotalGold(appContext, res.optInt("totalGold", 0));
                        } else if (!json.isNull("result") && json.opt("result") instanceof Number) {
                            PrefAppStore.setTotalGold(appContext, json.optInt("result", 0));
                        }
                    }
                }
                if (callback != null) {
                    callback.onGold(PrefAppStore.getTotalGold(appContext));
                }
            }

            @Override
            public void onFailed(Object failed) {
                if (callback != null) {
                    callback.onGold(PrefAppStore.getTotalGold(appContext));
                }
            }
        });
        api.getTotalGold();
    }

    /**
     * Buys one item with wallet coins after asking the user. price is in yuan as shown; the two
     * request codes are used for the recharge screen and the login screen. type: 1 audio, 2
     * whiteboard, 4 an explanation (ids[0] = media id), 6 a teacher's explanation (ids[0] = audio
     * id, ids[1] = teacher nickname), 3 an exercise book (ids[0]), 5 a paid teacher request
     * (ids = question id, image id, teacher id). listener.onBuyOk runs only after the server
     * accepted the purchase.
     */
    public static void doBuy(final Activity activity, final int price, final int chargeRequestCode,
                             final int loginRequestCode, final int type,
                             final ExerciseBookTeacherDetailAdapter.BuyListener listener,
                             final String... ids) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!PrefAppStore.getUserLogin(activity)) {
            AppUtils.startLoginWithMode(activity, true, loginRequestCode);
            return;
        }
        String text = buildBuyText(activity, price, type, ids);
        YesNoDialog.DialogListener dialogListener = new YesNoDialog.DialogListener() {
            @Override
            public void onConfirm() {
                startToPay(activity, price, chargeRequestCode, loginRequestCode, type, listener, ids);
            }

            @Override
            public void onCancel() {
            }
        };
        new YesNoDialog(activity, R.style.class_dialog, 1, "取消", "确定", text, dialogListener).show();
    }

    /**
     * The purchase after the user confirmed: the balance is read from the server; when it is
     * lower than price the recharge flow is offered, otherwise the item is bought through the
     * payment API of its type.
     */
    public static void startToPay(final Activity activity, final int price, final int chargeRequestCode,
                                  final int loginRequestCode, final int type,
                                  final ExerciseBookTeacherDetailAdapter.BuyListener listener,
                                  final String... ids) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!PrefAppStore.getUserLogin(activity)) {
            AppUtils.startLoginWithMode(activity, true, loginRequestCode);
            return;
        }
        if (!CheckHttpUtil.checkHttpState(activity)) {
            AppUtils.showTextToast(activity, activity.getString(R.string.network_error));
            return;
        }
        fetchTotalGold(activity, new GoldCallback() {
            @Override
            public void onGold(int totalGold) {
                if (activity.isFinishing()) {
                    return;
                }
                if (price > totalGold) {
                    showRechargeDialog(activity, price, totalGold, chargeRequestCode);
                } else {
                    buyOnServer(activity, type, listener, ids);
                }
            }
        });
    }

    /**
     * Buys an item the user has already accepted as free (the caller showed its own dialog): no
     * confirmation and no balance check, the server decides.
     */
    public static void doBuyFree(final Activity activity, final int price, final int chargeRequestCode,
                                 final int loginRequestCode, final int type,
                                 final ExerciseBookTeacherDetailAdapter.BuyListener listener,
                                 final String... ids) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!PrefAppStore.getUserLogin(activity)) {
            AppUtils.startLoginWithMode(activity, true, loginRequestCode);
            return;
        }
        buyOnServer(activity, type, listener, ids);
    }

    /**
     * Result of the recharge screen started by the purchase flow. A card recharge (1001) is
     * already booked; an Alipay (20000) or WeChat (20001) order is checked with the payment server
     * first. Only then is the balance read again.
     */
    public static void handleChargeResult(final Context context, int requestCode, int resultCode, Intent data) {
        if (context == null) {
            return;
        }
        if (resultCode == 1001) {
            AppUtils.showTextToast(context, "充值成功");
            updateLocalPrefGold(context);
        } else if (resultCode == 20000 || resultCode == 20001) {
            final PayResultService service = new PayResultService(context, PayUtilHelper.PaySource.WALLET);
            service.setListener(new PayResultService.PayResultListener() {
                @Override
                public void RechargeSucc(Context ctx) {
                    AppUtils.showTextToast(ctx, "充值成功");
                    updateLocalPrefGold(ctx);
                }

                @Override
                public void RechargeNotYetSucc(Context ctx, String orderNo, int payType) {
                    service.RechargeNotYetSucc(ctx, orderNo, payType);
                }
            });
            service.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    private static String buildBuyText(Activity activity, int price, int type, String... ids) {
        int totalGold = PrefAppStore.getTotalGold(activity);
        String consume = "消费<font color='#3689d5'>" + price + "</font>元"
                + "(钱包余额<font color='#3689d5'>" + totalGold + "</font>元)";
        String title;
        String free = "此讲解免费";
        switch (type) {
            case 1:
                title = "音频讲解";
                break;
            case 2:
                title = "白板讲解";
                break;
            case 3:
                title = activity.getString(R.string.buy_exercisebook_now);
                free = "免费购买";
                break;
            case 5:
                title = "向老师请求讲解";
                break;
            case 6:
                String nick = ids != null && ids.length > 1 && ids[1] != null ? ids[1] : "";
                title = nick + "老师讲解";
                break;
            case 4:
            default:
                title = "现在购买该讲解？";
                break;
        }
        return "<p>" + title + "</p>" + (price <= 0 ? free : consume);
    }

    private static void showRechargeDialog(final Activity activity, int price, int totalGold,
                                           final int chargeRequestCode) {
        String text = "<p>钱包余额不足</p>需要<font color='#3689d5'>" + price + "</font>元"
                + "(钱包余额<font color='#3689d5'>" + totalGold + "</font>元)";
        new YesNoDialog(activity, R.style.class_dialog, 1, "取消", "去充值", text,
                new YesNoDialog.DialogListener() {
                    @Override
                    public void onConfirm() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent(activity, RechargeOptionActivity.class);
                        activity.startActivityForResult(intent, chargeRequestCode);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    private static String idAt(String[] ids, int index) {
        return ids != null && ids.length > index ? ids[index] : null;
    }

    private static void buyOnServer(final Activity activity, int type,
                                    final ExerciseBookTeacherDetailAdapter.BuyListener listener,
                                    String... ids) {
        BaseApi.APIListener apiListener = new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object result) {
                updateLocalPrefGold(activity);
                if (listener != null && !activity.isFinishing()) {
                    listener.onBuyOk();
                }
            }

            @Override
            public void onFailed(Object failed) {
                String msg = null;
                if (failed instanceof BuyModel) {
                    msg = ((BuyModel) failed).msg;
                }
                AppUtils.showTextToast(activity, TextUtils.isEmpty(msg) ? "购买失败，请稍后重试" : msg);
            }
        };
        if (type == 3) {
            FamousTeacherCoursewareAPI api = new FamousTeacherCoursewareAPI(activity);
            api.setAPIListener(apiListener);
            api.buyExercises(idAt(ids, 0));
        } else if (type == 5) {
            AudioApi api = new AudioApi(activity);
            api.setAPIListener(apiListener);
            api.requestTeacherPay(idAt(ids, 0), idAt(ids, 1), idAt(ids, 2));
        } else {
            AudioApi api = new AudioApi(activity);
            api.setAPIListener(apiListener);
            api.buyAudio(idAt(ids, 0));
        }
    }

    /**
     * Binds the device id again (after the network came back), retrying a few times.
     */
    public static void bindDevice(Context context) {
        if (context == null) {
            return;
        }
        new AuthAPI(context).bindDeviceCyclic(context);
    }

    // ---------------------------------------------------------------------------------------------
    // Subjects, grades and knowledge points
    // ---------------------------------------------------------------------------------------------

    private static final String[] SUBJECT_NAMES = {"数学", "语文", "英语", "政治", "历史", "地理", "物理", "化学", "生物"};
    private static final int[] SUBJECT_DRAWABLES = {R.drawable.selector_math, R.drawable.selector_chinese,
            R.drawable.selector_english, R.drawable.selector_political, R.drawable.selector_history,
            R.drawable.selector_geography, R.drawable.selector_physics, R.drawable.selector_chemistry,
            R.drawable.selector_biological};

    /**
     * The subject at index id (subject id minus 1: 0 数学 … 8 生物), or null outside that range.
     */
    public static ClassModel getClassModelById(int id) {
        if (id < 0 || id >= SUBJECT_NAMES.length) {
            return null;
        }
        return new ClassModel(id, SUBJECT_NAMES[id], SUBJECT_DRAWABLES[id]);
    }

    /**
     * Grade name for a grade id: 1 一年级 … 12 高三, and the school groups 21 小学, 22 初中,
     * 23 高中. Empty for any other id.
     */
    public static String getGradenameByGradeId(int gradeId) {
        switch (gradeId) {
            case 1: return "一年级";
            case 2: return "二年级";
            case 3: return "三年级";
            case 4: return "四年级";
            case 5: return "五年级";
            case 6: return "六年级";
            case 7: return "初一";
            case 8: return "初二";
            case 9: return "初三";
            case 10: return "高一";
            case 11: return "高二";
            case 12: return "高三";
            case 21: return "小学";
            case 22: return "初中";
            case 23: return "高中";
            default: return "";
        }
    }

    /** Number of teacher grades stored by TeacherApi.getTeacherGradeList. */
    public static int getTeacherGradeCount(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("teacherSubjectPref", Context.MODE_PRIVATE)
                .getInt("teacher_grade_count", 0);
    }

    /** Number of subjects stored by EDUApplication from /api/dic/getSubjects. */
    public static int getSubjectCount(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("grade_subject", Context.MODE_PRIVATE)
                .getInt("subject_name_count", 0);
    }

    /** Number of user grades stored by EDUApplication (grade list type 0). */
    public static int getUserGradeCount(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("user_grade_pref", Context.MODE_PRIVATE)
                .getInt("user_grade_count", 0);
    }

    /** The stored teacher grades, headed by "全部年级" with id "-1". */
    public static ArrayList<GradeItem> getTeacherGradeListWithAll(Context context) {
        ArrayList<GradeItem> list = new ArrayList<GradeItem>();
        if (context == null) {
            return list;
        }
        list.add(newGradeItem("-1", context.getString(R.string.all_grades)));
        SharedPreferences sp = context.getSharedPreferences("teacherSubjectPref", Context.MODE_PRIVATE);
        int count = sp.getInt("teacher_grade_count", 0);
        for (int i = 0; i < count; i++) {
            list.add(newGradeItem(sp.getString("teacher_grade_id" + i, ""),
                    sp.getString("teacher_grade_name" + i, "")));
        }
        return list;
    }

    /** The stored subjects, headed by "全部学科" with id "-1". */
    public static ArrayList<GradeItem> getSubjectListWithAll(Context context) {
        ArrayList<GradeItem> list = new ArrayList<GradeItem>();
        if (context == null) {
            return list;
        }
        list.add(newGradeItem("-1", context.getString(R.string.all_subjects)));
        SharedPreferences sp = context.getSharedPreferences("grade_subject", Context.MODE_PRIVATE);
        int count = sp.getInt("subject_name_count", 0);
        for (int i = 0; i < count; i++) {
            list.add(newGradeItem(sp.getString("subject_id" + i, ""),
                    sp.getString("subject_name" + i, "")));
        }
        return list;
    }

    /** The stored grades a user can choose for the profile. */
    public static ArrayList<GradeItem> getUserGradeList(Context context) {
        ArrayList<GradeItem> list = new ArrayList<GradeItem>();
        if (context == null) {
            return list;
        }
        SharedPreferences sp = context.getSharedPreferences("user_grade_pref", Context.MODE_PRIVATE);
        int count = sp.getInt("user_grade_count", 0);
        for (int i = 0; i < count; i++) {
            list.add(newGradeItem(sp.getString("user_gradeItem_id" + i, ""),
                    sp.getString("user_gradeItem_name" + i, "")));
        }
        return list;
    }

    private static GradeItem newGradeItem(String id, String name) {
        GradeItem item = new GradeItem();
        item._id = id;
        item.name = name;
        return item;
    }

    /**
     * The knowledge-point level cached by SelectKnowledgePointFragment under prefix ("grade_prefix",
     * "subject_prefix", "press_prefix", "book_prefix"); empty when nothing is cached.
     */
    public static ArrayList<Item> getKnowledgeList(Context context, String prefix) {
        ArrayList<Item> list = new ArrayList<Item>();
        if (context == null || TextUtils.isEmpty(prefix)) {
            return list;
        }
        SharedPreferences sp = context.getSharedPreferences("knowledge", Context.MODE_PRIVATE);
        int count = sp.getInt(prefix + "_count", 0);
        for (int i = 0; i < count; i++) {
            Item item = new Item();
            item.id = sp.getInt(prefix + "_id" + i, -1);
            item.name = sp.getString(prefix + "_name" + i, "");
            list.add(item);
        }
        return list;
    }

    /**
     * Position of the entry with the same id as item, or -1.
     */
    public static int indexOf(ArrayList<Item> list, Item item) {
        if (list == null || item == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            Item it = list.get(i);
            if (it != null && it.id == item.id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the area whose "_id" is id; 0 (the first area) when none matches.
     */
    public static int getAreaPosition(JSONArray array, int id) {
        if (array == null) {
            return 0;
        }
        String idStr = String.valueOf(id);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null && idStr.equals(obj.optString("_id"))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Position of the school named schoolName, or -1.
     */
    public static int getSchoolPosition(JSONArray array, String schoolName) {
        if (array == null || TextUtils.isEmpty(schoolName)) {
            return -1;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null && schoolName.equals(obj.optString("name"))) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------------
    // Text helpers
    // ---------------------------------------------------------------------------------------------

    /**
     * Counts as shown under posts: plain below 10000, otherwise in 万 with one decimal
     * (12345 becomes "1.2万").
     */
    public static String getPraiseNum(long count) {
        if (count < 0) {
            count = 0;
        }
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.CHINA, "%.1f万", count / 10000.0);
    }

    /**
     * Drawable of a teacher's star rating. The resources have no star images, so this is 0 (no
     * image) for every rating; the callers hide the star for 0.
     */
    public static int getResourceFromStar(int star, boolean small) {
        return 0;
    }

    /**
     * The label with the comment after it ("已好评：讲得好"), or the label alone when there is
     * no comment.
     */
    public static String getEvaluateString(String content, String label) {
        if (TextUtils.isEmpty(content)) {
            return label;
        }
        return label + "：" + content;
    }

    /**
     * The evaluation a user gave: 1 已好评, 2 已中评, 3 已差评, anything else 未评价.
     */
    public static String getCommentStrByType(Context context, int type) {
        switch (type) {
            case 1:
                return "已好评";
            case 2:
                return "已中评";
            case 3:
                return "已差评";
            default:
                return context.getString(R.string.exercise_has_not_commented);
        }
    }

    /**
     * The teacher's nickname, or the name when there is none; never null.
     */
    public static String getTeacherNickName(String nickname, String name) {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return name == null ? "" : name;
    }

    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /** True when str holds at least one Chinese character. */
    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /** The ids joined with commas. */
    public static String stringArrayToString(String[] array) {
        if (array == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /** A date as "2016年3月5日". */
    public static String getZhTimeStr(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月"
                + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    /**
     * The stored answers as the question objects the answer page reads (id, status, subject,
     * body, answer, analysis, tags), in list order.
     */
    public static JSONArray objToJson(ArrayList<Answer> answers, int status) {
        JSONArray array = new JSONArray();
        if (answers == null) {
            return array;
        }
        for (Answer answer : answers) {
            if (answer == null) {
                continue;
            }
            try {
                JSONObject question = new JSONObject();
                question.put("id", answer.questionId);
                question.put("status", status);
                question.put("subject", answer.kind + 1);
                question.put("body", answer.questionBody);
                question.put("answer", answer.questionAnswer);
                question.put("analysis", answer.quesitonAnalysis);
                question.put("tags", answer.questionTags);
                array.put(question);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    // ---------------------------------------------------------------------------------------------
    // Views and intents
    // ---------------------------------------------------------------------------------------------

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * True while the list shows its top: empty, or the first item fully in view.
     */
    public static boolean isListViewFirstDisplay(AbsListView listView) {
        if (listView == null || listView.getChildCount() == 0) {
            return true;
        }
        if (listView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        return first != null && first.getTop() >= listView.getPaddingTop();
    }

    /** True when some activity handles the action. */
    public static boolean isIntentAvailable(Context context, String action) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(action);
        if (Intent.ACTION_PICK.equals(action)) {
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Opens the system gallery for one image; the pick comes back to requestCode with the image
     * Uri as data.
     */
    public static void openSystemAlbum(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            AppUtils.showTextToast(activity, "很抱歉，当前您的手机不支持相册选择功能，请安装相册软件");
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the question camera (CWACCameraActivity), with the front camera when front is true.
     */
    public static void startCameraWithFront(Context context, boolean front) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CWACCameraActivity.class);
        intent.putExtra("frontCamera", front);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sends the picture at srcPath to the crop screen (request code 6709) and returns the path the
     * crop is written to; that path is also stored as PrefAppStore's crop image path. A GIF is not
     * cropped: its own path is stored and returned.
     */
    public static String setCropImagePath(Context context, String srcPath) {
        if (context == null || TextUtils.isEmpty(srcPath)) {
            return null;
        }
        if (CircleApi.isImageGif(srcPath)) {
            PrefAppStore.setCropImagePath(context, srcPath);
            return srcPath;
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File dest = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        String destPath = dest.getAbsolutePath();
        PrefAppStore.setCropImagePath(context, destPath);

        Activity activity = findActivity(context);
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setData(Uri.fromFile(new File(srcPath)));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dest));
        if (activity != null) {
            activity.startActivityForResult(intent, 6709);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return destPath;
    }

    private static Activity findActivity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /**
     * The file path behind a gallery or file Uri, or null when it cannot be found.
     */
    public static String getFielPathFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                if (split.length > 1 && "image".equals(split[0])) {
                    return queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
                return null;
            }
        }
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, "queryDataColumn " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Bitmaps
    // ---------------------------------------------------------------------------------------------

    private static final int SMALL_WIDTH = 480;
    private static final int SMALL_HEIGHT = 800;

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize < 1 ? 1 : inSampleSize;
    }

    /**
     * The image behind uri decoded at about 480x800; when savePath is given it is also written
     * there as JPEG. Null when the image cannot be read.
     */
    public static Bitmap getSmallBitmap(Context context, Uri uri, String savePath) {
        if (context == null || uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            closeQuietly(in);
            options.inSampleSize = calculateInSampleSize(options, SMALL_WIDTH, SMALL_HEIGHT);
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Debug.e(TAG, "getSmallBitmap " + e);
        } finally {
            closeQuietly(in);
        }
        if (bitmap != null && !TextUtils.isEmpty(savePath)) {
            writeJpeg(bitmap, new File(savePath), 100);
        }
        return bitmap;
    }

    /**
     * The image file at filePath decoded at about 480x800; when savePath is given it is also
     * written there as JPEG.
     */
    public static Bitmap getSmallBitmap(String filePath, String savePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, SMALL_WIDTH, SMALL_HEIGHT);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap != null && !TextUtils.isEmpty(savePath)) {
            writeJpeg(bitmap, new File(savePath), 100);
        }
        return bitmap;
    }

    /**
     * A copy of the picture for a circle post upload: scaled so its longer side is at most
     * maxSize and written as JPEG at quality; returns the copy's path. GIFs and pictures that
     * cannot be read keep their original path.
     */
    public static String getCircleSmallBitmap(String path, int maxSize, int quality) {
        if (TextUtils.isEmpty(path) || CircleApi.isImageGif(path)) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return path;
        }
        int sample = 1;
        while (longer / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (Math.max(w, h) > maxSize) {
            float scale = (float) maxSize / Math.max(w, h);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File dir = EDUApplication.getInstance().getCacheDir();
        File out = new File(dir, "circle_" + System.currentTimeMillis() + ".jpg");
        boolean ok = writeJpeg(bitmap, out, quality);
        bitmap.recycle();
        return ok ? out.getAbsolutePath() : path;
    }

    /**
     * The middle square of bitmap scaled to edgeLength on each side; the bitmap itself when it is
     * null or the size is not positive.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (bitmap == null || edgeLength <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= 0 || h <= 0) {
            return bitmap;
        }
        int shorter = Math.min(w, h);
        int x = (w - shorter) / 2;
        int y = (h - shorter) / 2;
        Bitmap square = Bitmap.createBitmap(bitmap, x, y, shorter, shorter);
        if (shorter == edgeLength) {
            return square;
        }
        return Bitmap.createScaledBitmap(square, edgeLength, edgeLength, true);
    }

    /** Decodes image bytes; null for empty or unreadable bytes. */
    public static Bitmap Bytes2Bitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes bitmap as JPEG to folder + fileName, creating folder when needed.
     */
    public static void saveBitmapToFilePath(Bitmap bitmap, String folder, String fileName) {
        if (bitmap == null || TextUtils.isEmpty(folder) || TextUtils.isEmpty(fileName)) {
            return;
        }
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        writeJpeg(bitmap, new File(dir, fileName), 100);
    }

    /**
     * Directory the camera's grayscale copies are written to (ShiTiBao/files/upload_file on
     * external storage), created when missing.
     */
    public static String getGrayBitmapDir() {
        com.norletia.util.FileUtils2.ensureExternalDir("upload_file");
        return com.norletia.util.FileUtils2.getAppExternalPath("upload_file");
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Debug.e(TAG, "writeJpeg " + e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
