package com.norletia.picqas;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;

import com.norletia.chat.ActivityLifecycleListener;
import com.norletia.chat.IMUtil;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.GetGradeSubjectApi;
import com.norletia.picqas.data.DBHelper;
import com.norletia.picqas.location.LocationManager;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.model.GradeWhole;
import com.norletia.picqas.model.SubjectItem;
import com.norletia.picqas.model.SubjectWhole;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.DateFormat;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.DeviceUtil;
import com.norletia.picqas.widget.CircleBitmapDisplayer;
import com.norletia.util.FileUtils2;
import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.c;
import com.nostra13.universalimageloader.core.d;
import com.nostra13.universalimageloader.core.e;
import com.nostra13.universalimageloader.utils.f;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norletia.common.util.util.Utils;

public class EDUApplication extends MultiDexApplication implements BaseApi.APIListener,
        LocationManager.LocationFinishedListener {
  public final String TAG = "Eduapp";

  public static Map<String, String> subjectMap;
  public static Map<String, String> gradeMap;

  private GetGradeSubjectApi getGradeSubjectApi;
  public SubjectWhole subjectWhole;
  public GradeWhole gradeWhole;
  DBHelper mDBhelper;

  public DBHelper getDatabaseHelper() {
    return DBHelper.singleton(this);
  }

  private boolean appGoBackGround = false;

  public boolean getAppGoBackGround() {
    return appGoBackGround;
  }

  public void setAppGoBackGround(boolean appGoBackGround) {
    this.appGoBackGround = appGoBackGround;
  }

  private LocationManager locationManager;

  @Override
  public void onCreate() {
    super.onCreate();

    //只在主进程中初始化
    if (shouldInit()) {
      Utils.init(this);
      registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
      locationManager = new LocationManager(this, this);
      application = this;
      initTalkingData();
      initYouMengChannel();
      initFiles();
      initSDKs();

      initBitmapConfig();

      initDeviceUUID();
      DateFormat.reset();
      claerGradeSetting();

      IMUtil.getInstance().init(this, !BuildConfig.IS_PRD);
    }
  }

  protected boolean shouldInit() {

    ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));

    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
    String mainProcessName = getPackageName();
    int myPid = android.os.Process.myPid();
    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
      if (info.pid == myPid && mainProcessName.equals(info.processName)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onTerminate() {

    Debug.e(TAG, "onTerminate");
    super.onTerminate();
  }

  private void initYouMengChannel() {
    AnalyticsConfig.setChannel(PrefAppStore.getUserChannel(this));
  }

  private void initTalkingData() {
    TCAgent.LOG_ON = false;
    TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID",
            PrefAppStore.getUserChannel(this));
  }

  public void getGradeList(int type) {
    getGradeSubjectApi = new GetGradeSubjectApi(this);
    getGradeSubjectApi.setAPIListener(this);
    getGradeSubjectApi.getGradeList(type);
  }

  public void getSubjectList() {
    getGradeSubjectApi = new GetGradeSubjectApi(this);
    getGradeSubjectApi.setAPIListener(this);
    getGradeSubjectApi.getSubjectList();
  }

  public static c options_roundimage;
  public static c optionsnew;
  public static c options_GGHead;
  public static c options3;
  public static c options2;
  public static c options_Question;
  public static c options_roundImageNew;
  public static c options_Video;
  public static c options_Teacher;
  public static c options_Teacher_Girl;
  public static c options_Student_Boy;
  public static c options_Student_Girl;
  public static c options_Student_No_Friend_Boy;
  public static c options_Student_No_Friend_Girl;


  public void initBitmapConfig() {
    File path = f.a(EDUApplication.this);
    e configuration = new e.a(this)
            .h(100)
            .a(new com.nostra13.universalimageloader.cache.memory.impl.f(2 * 1024 * 1024))
            .c(2 * 1024 * 1024)
            .b(new com.nostra13.universalimageloader.cache.disc.impl.c(path))
            .f(50 * 1024 * 1024)
            .c();
    d.a().a(configuration);
    optionsnew = new c.a()
            .b(true).c(true).d();
    options_GGHead = new c.a()
            .b(R.drawable.ic_gray).c(R.drawable.ic_gray).d(R.drawable.ic_gray)
            .a(new CircleBitmapDisplayer())
            .b(true).d(true).d();
    options2 = new c.a()
            .b(true).d(true).b(R.drawable.default_img_circle).c(R.drawable.default_img_circle).d(R.drawable.default_img_circle)
            .a(Bitmap.Config.RGB_565).d();


    options_roundimage = new c.a().b(R.drawable.default_img_).c(R.drawable.default_img_).d(R.drawable.default_img_).b(true).d(true)
            .a(new com.nostra13.universalimageloader.core.display.c(10)).d();
    options_roundImageNew = new c.a().b(R.drawable.default_img_)
            .b(true)
            .d(true)
            .a(new com.nostra13.universalimageloader.core.display.c(10)).d();
    options3 = new c.a().b(R.drawable.default_img_banner).c(R.drawable.default_img_banner).d(R.drawable.default_img_banner).b(true).d(true).d();

    options_Question = new c.a().b(R.drawable.bg_blank_gray).c(R.drawable.bg_blank_gray).d(R.drawable.bg_blank_gray).b(true).d(
            true).d();
    options_Video = new c.a().b(R.drawable.default_img_video).c(R.drawable.default_img_video).d(R.drawable.default_img_video).b(
            true).d(true).d();

    options_Teacher = new c.a().b(R.drawable.teacher_default).c(R.drawable.teacher_default).d(R.drawable.teacher_default)
            .a(new CircleBitmapDisplayer()).b(true).d(true).d();

    options_Teacher_Girl = new c.a().b(R.drawable.teacher_default_girl).c(R.drawable.teacher_default_girl)
            .d(R.drawable.teacher_default_girl)
            .a(new CircleBitmapDisplayer()).b(true).d(true).d();

    options_Student_Boy = new c.a().b(R.drawable.ic_friend_default).c(R.drawable.ic_friend_default).d(R.drawable.ic_friend_default)
            .a(new CircleBitmapDisplayer()).b(true).d(true).d();

    options_Student_Girl = new c.a().b(R.drawable.ic_student_girl).c(R.drawable.ic_student_girl).d(R.drawable.ic_student_girl)
            .a(new CircleBitmapDisplayer()).b(true).d(true).d();
    options_Student_No_Friend_Boy = new c.a().b(R.drawable.ic_no_friend_student_boy).c(R.drawable.ic_no_friend_student_boy).d(
            R.drawable.ic_no_friend_student_boy)
            .a(new CircleBitmapDisplayer()).b(true).d(true).d();

    options_Student_No_Friend_Girl = new c.a().b(R.drawable.ic_no_friend_student_girl).c(R.drawable.ic_no_friend_student_girl).d(
            R.drawable.ic_no_friend_student_girl)
            .a(new CircleBitmapDisplayer()).b(true).d(true).d();
  }

  public static EDUApplication getInstance() {
    return application;
  }

  public static EDUApplication application = null;

  public static long netErrorLastTime = 0;
  public static long netErrorThisTime = 0;

  public String getAppVersionCode() {
    String version = "";
    try {
      // 获取packagemanager的实例
      PackageManager packageManager = getPackageManager();
      PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
      version = "(" + String.valueOf(packInfo.versionCode) + ")";
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  public String getAppVersion() {
    String version = "";
    try {
      // 获取packagemanager的实例
      PackageManager packageManager = getPackageManager();
      PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
      version = "Android-" + packInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  public String generateDeviceId() {
    String devId = DeviceUtil.getDeviceID(getApplicationContext());
    Debug.i(TAG, "dev id:--" + devId);
    PrefAppStore.setDeviceUUID(getApplicationContext(), devId);
    return devId;
  }

  private void initFiles() {
    FileUtils2.ensureExternalDir("ques_imgs");
  }

  private void initSDKs() {
    MobclickAgent.updateOnlineConfig(this);
  }

  public void initDeviceUUID() {
    String devId = PrefAppStore.getDeviceUUID(getApplicationContext());
    if (!DeviceUtil.checkDevId(devId)) {
      generateDeviceId();
    }
  }


  private SharedPreferences preferences;
  private SharedPreferences.Editor editor;

  @Override
  public void onSuccess(Object objReturn) {

    preferences = getSharedPreferences("grade_subject", 0);
    editor = preferences.edit();

    if (objReturn instanceof SubjectWhole) {
      subjectWhole = (SubjectWhole) objReturn;
      if (subjectWhole.result != null) {
        subjectMap = new HashMap<>();
        int len = subjectWhole.result.size();
        for (int i = 0; i < len; i++) {
          SubjectItem item = subjectWhole.result.get(i);
          subjectMap.put(item.subjectId, item.name);
          editor.putString("subject_id" + i, item.subjectId);
          editor.putString("subject_name" + i, item.name);
        }
        editor.putInt("subject_name_count", len);
        editor.commit();
      }
      Debug.e(TAG, "subject complete!!!!!!");
    } else if (objReturn instanceof GradeWhole) {
      Debug.e(TAG, "grade complete!!!!!");
      gradeWhole = (GradeWhole) objReturn;
      if (gradeWhole.result != null) {
        gradeMap = new HashMap<>();
        int len = gradeWhole.result.size();
        if (gradeWhole.type == 0) {
          preferences = getSharedPreferences("user_grade_pref", 0);
          editor = preferences.edit();
          for (int i = 0; i < len; i++) {
            GradeItem item = gradeWhole.result.get(i);
            editor.putString("user_gradeItem_id" + i, item._id);
            editor.putString("user_gradeItem_name" + i, item.name);
          }
          editor.putInt("user_grade_count", len);
        } else if (gradeWhole.type == 1) {
          for (int i = 0; i < len; i++) {
            GradeItem item = gradeWhole.result.get(i);
            gradeMap.put(item._id, item.name);
            editor.putString("gradeItem_id" + i, item._id);
            editor.putString("gradeItem_name" + i, item.name);
          }
          editor.putInt("grade_count", len);
        }
        editor.commit();
      }
    }
  }

  @Override
  public void onFailed(Object objReturn) {

  }

  private AMapLocation aMapLocation;

  public void setLocation(AMapLocation l) {
    this.aMapLocation = l;
  }

  public AMapLocation getLocation() {
    return this.aMapLocation;
  }

  @Override
  public void onLocationFinish(AMapLocation location) {
    this.aMapLocation = location;
    Debug.e("EDUApplication", "获取位置成功 纬度 : " + location.getLatitude() + " 经度 : " + location.getLongitude());

    if (this.aMapLocation != null && locationManager != null) {

      locationManager.removeLocation();
      locationManager = null;
    }
  }

  private void claerGradeSetting() {
    PrefAppStore.setRecommentKnowledge(this, "");
    PrefAppStore.setRecommentSubject(this, "");
    PrefAppStore.setRecommentGrade(this, "");
  }
}
