/*
 * Sets up process-wide services once, when the app starts in its main process: utility singletons,
 * activity lifecycle tracking, location lookup, analytics channels, the image loader cache and
 * shared display options, a device id and the chat layer. It also serves as the listener for grade
 * and subject requests. getGradeList and getSubjectList start a request whose result comes back to
 * onSuccess, which fills the static lookup maps and mirrors each list into SharedPreferences as
 * indexed keys plus a count. Location results arrive through onLocationFinish and are kept for
 * getLocation, and the first one stops further updates.
 */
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
import com.evmera.education.util.SharedPrefsUtil;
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
import com.norletia.picqas.util.ListUtils;
import com.norletia.picqas.widget.CircleBitmapDisplayer;
import com.norletia.util.FileUtils2;
import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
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

  /**
   * Subject id to name, rebuilt from scratch on every subject result that has a list; null until
   * the first such result.
   */
  public static Map<String, String> subjectMap;
  /**
   * Grade id to name; created on the first grade result or replaced on each type 1 result, and
   * filled only by type 1, so after only type 0 results it exists but stays empty.
   */
  public static Map<String, String> gradeMap;

  private GetGradeSubjectApi getGradeSubjectApi;
  public SubjectWhole subjectWhole;
  public GradeWhole gradeWhole;
  DBHelper mDBhelper;

  /**
   * Goes through DBHelper.singleton on every call rather than the mDBhelper field.
   */
  public DBHelper getDatabaseHelper() {
    return DBHelper.singleton(this);
  }

  /**
   * Starts false and changes only through setAppGoBackGround; nothing in this class acts on it.
   */
  private boolean appGoBackGround = false;

  public boolean getAppGoBackGround() {
    return appGoBackGround;
  }

  public void setAppGoBackGround(boolean appGoBackGround) {
    this.appGoBackGround = appGoBackGround;
  }

  /**
   * Created only in the main process, and set back to null once the first location result has
   * stopped updates.
   */
  private LocationManager locationManager;

  @Override
  public void onCreate() {
    super.onCreate();

    //只在主进程中初始化
    if (shouldInit()) {
      Utils.init(this);
      ListUtils.init(this);
      SharedPrefsUtil.init(this);
      registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
      locationManager = new LocationManager(this, this);
      // getInstance returns null until this line runs, and in any process where shouldInit is
      // false.
      application = this;
      // Both analytics setups take the user channel from PrefAppStore.
      initTalkingData();
      initYouMengChannel();
      initFiles();
      initSDKs();

      initBitmapConfig();

      initDeviceUUID();
      DateFormat.reset();
      // Resets the saved recommendation settings on every main-process start.
      claerGradeSetting();

      // The second argument is true exactly when BuildConfig.IS_PRD is false.
      IMUtil.getInstance().init(this, !BuildConfig.IS_PRD);
    }
  }

  /**
   * Scans the running processes for an entry with this pid whose name equals the package name. A
   * secondary process named like the package plus a ':' suffix has a matching pid but a different
   * name, so it gets false and skips all setup.
   */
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

  /**
   * Each call replaces getGradeSubjectApi with a new instance wired to this class, so the result
   * lands in onSuccess, which branches on gradeWhole.type and handles only 0 and 1.
   */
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

  public static DisplayImageOptions options_roundimage;
  public static DisplayImageOptions optionsnew;
  public static DisplayImageOptions options_GGHead;
  public static DisplayImageOptions options3;
  public static DisplayImageOptions options2;
  public static DisplayImageOptions options_Question;
  public static DisplayImageOptions options_roundImageNew;
  public static DisplayImageOptions options_Video;
  public static DisplayImageOptions options_Teacher;
  public static DisplayImageOptions options_Teacher_Girl;
  public static DisplayImageOptions options_Student_Boy;
  public static DisplayImageOptions options_Student_Girl;
  public static DisplayImageOptions options_Student_No_Friend_Boy;
  public static DisplayImageOptions options_Student_No_Friend_Girl;


  /**
   * Must run before any image is displayed, since it initializes the ImageLoader singleton. The
   * memory cache is an LRU of 2 * 1024 * 1024 = 2,097,152 bytes, and the disk cache is 50 MB
   * capped at 100 files. Every static options field stays null until this runs.
   */
  public void initBitmapConfig() {
    File path = StorageUtils.getCacheDirectory(EDUApplication.this);
    ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
            .diskCacheFileCount(100)
            .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
            .memoryCacheSize(2 * 1024 * 1024)
            .diskCache(DefaultConfigurationFactory.createDiskCache(this, DefaultConfigurationFactory.createFileNameGenerator(), 50 * 1024 * 1024, 100))
            .diskCacheSize(50 * 1024 * 1024)
            .build();
    ImageLoader.getInstance().init(configuration);
    // Caches in memory and on disk but sets no placeholder images.
    optionsnew = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();
    options_GGHead = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_gray).showImageForEmptyUri(R.drawable.ic_gray).showImageOnFail(R.drawable.ic_gray)
            .displayer(new CircleBitmapDisplayer())
            .cacheInMemory(true).cacheOnDisk(true).build();
    // RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory for these images at the
    // cost of alpha.
    options2 = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.default_img_circle).showImageForEmptyUri(R.drawable.default_img_circle).showImageOnFail(R.drawable.default_img_circle)
            .bitmapConfig(Bitmap.Config.RGB_565).build();


    // Rounded corners of radius 10 px; options_roundImageNew differs only in having no empty-URI
    // or failure image.
    options_roundimage = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img_).showImageForEmptyUri(R.drawable.default_img_).showImageOnFail(R.drawable.default_img_).cacheInMemory(true).cacheOnDisk(true)
            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
    options_roundImageNew = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img_)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
    options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img_banner).showImageForEmptyUri(R.drawable.default_img_banner).showImageOnFail(R.drawable.default_img_banner).cacheInMemory(true).cacheOnDisk(true).build();

    options_Question = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_blank_gray).showImageForEmptyUri(R.drawable.bg_blank_gray).showImageOnFail(R.drawable.bg_blank_gray).cacheInMemory(true).cacheOnDisk(
            true).build();
    options_Video = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img_video).showImageForEmptyUri(R.drawable.default_img_video).showImageOnFail(R.drawable.default_img_video).cacheInMemory(
            true).cacheOnDisk(true).build();

    // These avatar options all use the circle displayer with one drawable for loading, empty URI
    // and failure; they differ only in that drawable.
    options_Teacher = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.teacher_default).showImageForEmptyUri(R.drawable.teacher_default).showImageOnFail(R.drawable.teacher_default)
            .displayer(new CircleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true).build();

    options_Teacher_Girl = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.teacher_default_girl).showImageForEmptyUri(R.drawable.teacher_default_girl)
            .showImageOnFail(R.drawable.teacher_default_girl)
            .displayer(new CircleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true).build();

    options_Student_Boy = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_friend_default).showImageForEmptyUri(R.drawable.ic_friend_default).showImageOnFail(R.drawable.ic_friend_default)
            .displayer(new CircleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true).build();

    options_Student_Girl = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_student_girl).showImageForEmptyUri(R.drawable.ic_student_girl).showImageOnFail(R.drawable.ic_student_girl)
            .displayer(new CircleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true).build();
    options_Student_No_Friend_Boy = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_no_friend_student_boy).showImageForEmptyUri(R.drawable.ic_no_friend_student_boy).showImageOnFail(
            R.drawable.ic_no_friend_student_boy)
            .displayer(new CircleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true).build();

    options_Student_No_Friend_Girl = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_no_friend_student_girl).showImageForEmptyUri(R.drawable.ic_no_friend_student_girl).showImageOnFail(
            R.drawable.ic_no_friend_student_girl)
            .displayer(new CircleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true).build();
  }

  public static EDUApplication getInstance() {
    return application;
  }

  public static EDUApplication application = null;

  /**
   * Static timestamps that start at 0; this class does not update them.
   */
  public static long netErrorLastTime = 0;
  public static long netErrorThisTime = 0;

  /**
   * Wraps the version code in parentheses, e.g. code 12 gives "(12)"; returns an empty string if
   * the package lookup throws.
   */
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

  /**
   * Prefixes the version name with "Android-"; returns an empty string if the lookup throws.
   */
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

  /**
   * Always writes the id just read into PrefAppStore, replacing any saved one.
   */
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

  /**
   * Regenerates only when the saved id fails DeviceUtil.checkDevId, so an id that passes is kept
   * across launches.
   */
  public void initDeviceUUID() {
    String devId = PrefAppStore.getDeviceUUID(getApplicationContext());
    if (!DeviceUtil.checkDevId(devId)) {
      generateDeviceId();
    }
  }


  /**
   * Shared by all branches of onSuccess and reassigned on each call, so outside it they hold
   * whatever file was used last.
   */
  private SharedPreferences preferences;
  private SharedPreferences.Editor editor;

  @Override
  public void onSuccess(Object objReturn) {

    // The editor starts on grade_subject, which the subject branch and the type 1 grade branch
    // write to; the type 0 branch switches it to user_grade_pref.
    preferences = getSharedPreferences("grade_subject", Context.MODE_PRIVATE);
    editor = preferences.edit();

    if (objReturn instanceof SubjectWhole) {
      subjectWhole = (SubjectWhole) objReturn;
      if (subjectWhole.result != null) {
        // With duplicate subject ids, the map keeps the last name, while each entry still gets its
        // own indexed keys.
        subjectMap = new HashMap<>();
        int len = subjectWhole.result.size();
        for (int i = 0; i < len; i++) {
          SubjectItem item = subjectWhole.result.get(i);
          subjectMap.put(item.subjectId, item.name);
          // Three subjects give subject_id0 to subject_id2 and a count of 3; keys at higher
          // indices left by an earlier, longer list are not removed.
          editor.putString("subject_id" + i, item.subjectId);
          editor.putString("subject_name" + i, item.name);
        }
        editor.putInt("subject_name_count", len);
        editor.commit();
      }
      // Logged even when result is null and nothing was stored.
      Debug.e(TAG, "subject complete!!!!!!");
    } else if (objReturn instanceof GradeWhole) {
      Debug.e(TAG, "grade complete!!!!!");
      gradeWhole = (GradeWhole) objReturn;
      if (gradeWhole.result != null) {
        // A type 1 result always gets a fresh map; any other type keeps the existing map and
        // creates one only if none exists.
        if (gradeMap == null || gradeWhole.type == 1) {
          gradeMap = new HashMap<>();
        }
        int len = gradeWhole.result.size();
        // Type 0 writes only to user_grade_pref and never touches gradeMap.
        if (gradeWhole.type == 0) {
          preferences = getSharedPreferences("user_grade_pref", Context.MODE_PRIVATE);
          editor = preferences.edit();
          for (int i = 0; i < len; i++) {
            GradeItem item = gradeWhole.result.get(i);
            editor.putString("user_gradeItem_id" + i, item._id);
            editor.putString("user_gradeItem_name" + i, item.name);
          }
          editor.putInt("user_grade_count", len);
        } else if (gradeWhole.type == 1) {
          // Type 1 fills gradeMap and writes indexed keys into grade_subject.
          for (int i = 0; i < len; i++) {
            GradeItem item = gradeWhole.result.get(i);
            gradeMap.put(item._id, item.name);
            editor.putString("gradeItem_id" + i, item._id);
            editor.putString("gradeItem_name" + i, item.name);
          }
          editor.putInt("grade_count", len);
        }
        // commit writes synchronously on the calling thread to whichever file the editor points
        // at; a type other than 0 or 1 commits no new keys.
        editor.commit();
      }
    }
  }

  /**
   * Failures are ignored, so the maps and stored preferences keep their previous contents.
   */
  @Override
  public void onFailed(Object objReturn) {

  }

  private AMapLocation aMapLocation;

  /**
   * Overwrites the value from onLocationFinish; getLocation returns whichever was set last.
   */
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

    // After the first result, updates are removed and the manager dropped, so a later lookup needs
    // a new LocationManager.
    if (this.aMapLocation != null && locationManager != null) {

      locationManager.removeLocation();
      locationManager = null;
    }
  }

  /**
   * Sets the recommended knowledge, subject and grade to empty strings.
   */
  private void claerGradeSetting() {
    PrefAppStore.setRecommentKnowledge(this, "");
    PrefAppStore.setRecommentSubject(this, "");
    PrefAppStore.setRecommentGrade(this, "");
  }
}
