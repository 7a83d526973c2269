/*
 * Runs the app's home screen: it shows animated camera, history and navigation buttons, routes
 * notification and shortcut intents to other screens, and raises answer notifications for pushes.
 * A static reference to the live instance lets static helpers and other classes reach it between
 * onCreate and onDestroy. onCreate reads remote config parameters, registers with EventBus and a
 * local broadcast receiver, and starts startup requests and cache cleanup. Answer pushes arrive
 * through onEventMainThread and are turned into notifications whose tap reopens this activity with
 * type "showResult", which onNewIntent passes to handleIntent. A posted UploadCirclePicsEvent
 * starts a chain that uploads pictures one at a time and then sends the post through post2.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.activity.AnswerDetailActivity;
import com.norletia.picqas.activity.AnswerEarnScoresActivity;
import com.norletia.picqas.activity.InteractionStudyDetailActivity;
import com.norletia.picqas.activity.InteractionStudyListActivity;
import com.norletia.picqas.activity.LearnCircleActivity;
import com.norletia.picqas.api.ApiCaller;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.api.PAApi;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.data.ImageCacheData;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.data.UnreadData;
import com.norletia.picqas.data.UploadFilesData;
import com.norletia.picqas.event.AnswerNotificationEvent;
import com.norletia.picqas.event.CirclePostSuccessEvent;
import com.norletia.picqas.event.UploadCirclePicsEvent;
import com.norletia.picqas.fragment.InteractionStudyDetailFragment;
import com.norletia.picqas.model.BindModel;
import com.norletia.picqas.model.ClassModel;
import com.norletia.picqas.model.CreatePostModel;
import com.norletia.picqas.model.LearnCircleNewsCountModel;
import com.norletia.picqas.model.NewMsgStatusModel;
import com.norletia.picqas.model.PASingleModel;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.model.QuestionModel;
import com.norletia.picqas.model.UseSystemCameraModel;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.task.LoadContactsService;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.UpdateHelper;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.xmpp.PushService;
import com.norletia.util.AppUtils;
import com.norletia.util.TopActivityChecker;
import com.eguan.drivermonitor.manager.ServiceManager;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Also acts as a BaseApi.APIListener itself; its own onSuccess only logs a
 * LearnCircleNewsCountModel and ignores every other result.
 */
public class HomeActivityOld extends BaseFragmentActivity implements View.OnClickListener, BaseApi.APIListener{

    public static final String TAG = HomeActivityOld.class.getName();
    /**
     * Assigned in onCreate after initView and cleared first in onDestroy. startResultActivity does
     * nothing while it is null.
     */
    private static HomeActivityOld _instance = null;

	private ImageView camera;
	private TextView histroy;
	private ImageView lens;
	private ImageView shutter;
    private AnimationDrawable lensDrawable;
    private AnimationDrawable shutterDrawable;
    private Timer lensTimer;
    private Timer shutterTimer;
    private TimerTask lensTimeTask;
    private TimerTask shutterTimeTask;
    private ImageView learn_circle_logo;
    private ImageView me_logo;
    private ImageView knowledge_logo;
    /**
     * These three request codes go to the login screen through startLoginForResult. When login
     * returns, onActivityResult checks the login state again and opens the screen the user first
     * tapped.
     */
    private final int KNOWLEDGE_STATUS = 10001;
    private final int TEACH_STATUS = 10002;
    private final int MINE_STATUS = 10003;
    private static final int REQ_TO_POST = 1002;
    private ImageView red_prompt;
    private static final int MSG_PULL_ANSWER = 3;
    /**
     * Action string for the receiver registered in onCreate. Any broadcast with this action shows
     * the red prompt dot.
     */
    public static String BROADCAST_GET_AUDIO_OR_BROAD= "com.bc.audio.broad";
    private GetAudioOrBroadReceiver getNewAnswetBC;
    /**
     * Set true at the end of onCreate so the first onResume skips uploadBootLog. onResume then
     * clears it, so only later resumes, such as returning from the background, upload the boot
     * log.
     */
    boolean isLogUpload = false;
    /**教师回复或广播标志*/
    private boolean isGetReplayFromTeach = false;
    /**
     * Static, so entries survive across instances of this activity, and the HashSet collapses
     * duplicate model names from the config list.
     */
    private static HashSet<String> systemCameraHashSet = new HashSet<String>();
    public static String sinaRedirectUrl = "";
    /**
     * These defaults hold only until onCreate replaces both with remote config parameters.
     */
    public static String olconfig_reqteacher_price = "1";
    public static String olconfig_reqteacher_expiretime = "2";
    /**
     * Used once by onActivityResult for request code 101, which launches this component and then
     * resets the field to null.
     */
    public ComponentName curActivityInfo = null;
    public static HomeActivityOld getInstance(){
    	return _instance;
    }
    
    private static final int MSG_CONTACTS = 4;
    /**
     * Handles only MSG_CONTACTS, which onCreate posts one second after creation for a logged-in
     * user. onDestroy removes pending messages, and the _instance check stops the contacts service
     * from starting after teardown.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONTACTS:
                	if (_instance!=null) {
                    startService(new Intent(_instance,LoadContactsService.class));
                	}
                	break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Parses the JSON into a UseSystemCameraModel and adds each entry of its models list to the
     * static set. A null string is skipped. Malformed JSON or a null models list throws inside the
     * try, is printed and swallowed, and leaves whatever was added before the failure.
     */
    private void initUseSystem(String useCameraModelStr) {
        /**从umeng parse json数据*/
        try {
            if (null != useCameraModelStr) {
                UseSystemCameraModel useCameraModel = new Gson().fromJson(useCameraModelStr, UseSystemCameraModel.class);
                for (int i = 0; null != useCameraModel && i < useCameraModel.models.size(); i++) {
                    systemCameraHashSet.add(useCameraModel.models.get(i));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The context must be an Activity, because it is cast before starting this screen.
     */
    public static void jumpToHomeActivity(Context context) {
        Activity activity = (Activity) context;
        activity.startActivity(new Intent(activity, HomeActivityOld.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this call
        // comes before setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_old);
        // Registration enables the two onEventMainThread handlers. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        /**初始化view*/
        initView();
        String channelName = PrefAppStore.getUserChannel(this);
        ServiceManager.getInstance().startProgress(this, "YOUR_EGUAN_APP_KEY", channelName);
        // Set before handleIntent runs further down, because push routing calls the static helpers
        // that depend on _instance.
        _instance = this;
        MobclickAgent.updateOnlineConfig(this);
        String openOnlineLog = MobclickAgent.getConfigParams(this, "test_update_policy");
        String modifyFlag = MobclickAgent.getConfigParams(this, "isxiaomichannel");
        // The camera model list is loaded only when the flag parameter is not exactly the string
        // "true".
        if (!modifyFlag.equals("true")) {
            String umengCfgJson = MobclickAgent.getConfigParams(this, "use_system_camera_list");
            initUseSystem(umengCfgJson);
        }
        olconfig_reqteacher_price = MobclickAgent.getConfigParams(EDUApplication.getInstance(), "olconfig_reqteacher_price");
        olconfig_reqteacher_expiretime = MobclickAgent.getConfigParams(EDUApplication.getInstance(), "olconfig_reqteacher_expiretime");
        sinaRedirectUrl = MobclickAgent.getConfigParams(this, "sina_redirect_url");
        Debug.e(TAG, "sinaRedirectUrl is " + sinaRedirectUrl);

        // Falls back to a fixed default when the config parameter is missing or empty.
        if (TextUtils.isEmpty(sinaRedirectUrl)) {
            sinaRedirectUrl = "http://www.app.example";
        }

        /**友盟在线更新*/
        UpdateHelper.startUpdate(this, openOnlineLog);
        ApiCaller.sendGuangDianTongLog(this);
        /**Push跳转到首页*/
        handleIntent();
        isLogUpload = true;
        ApiCaller.getSplashUrl(this);
        /**设置此页不可滑动*/
        if (null != swipeBackLayout) {
            swipeBackLayout.setEnableGesture(false);
        }
        // 处理即时答疑
        IntentFilter filterAnswer = new IntentFilter(BROADCAST_GET_AUDIO_OR_BROAD);
        // Kept in a field so onDestroy can unregister the same receiver instance.
        getNewAnswetBC = new GetAudioOrBroadReceiver();
        registerReceiver(getNewAnswetBC, filterAnswer);
        TeacherApi api = new TeacherApi(this);
        api.getTeacherGradeList();
        /**清空未上传的文件表*/
        UploadFilesData.deleteAll(_instance);
        /**过期图片缓存*/
        long currentTime = System.currentTimeMillis();
        // When the stored expiry has passed for the current time, all cached images are deleted
        // and the timestamp is stored again, which restarts the expiry window.
        if (PrefAppStore.isCacheExpires(this, currentTime)) {
            ImageCacheData.deleteAll(this);
            PrefAppStore.setCacheExpires(this, currentTime);
        }
        /**获取年级列表*/
        EDUApplication.getInstance().getGradeList(0);
        // 上传联系人
        if (PrefAppStore.getUserLogin(getApplicationContext())) {
            long updateContactsTime = PrefAppStore.getUserContactsLastUpdateTime(getApplicationContext());
            // Only a logged-in user triggers the delayed contacts upload. The message fires after
            // 1000 ms through mHandler.
            Message msg = Message.obtain();
            msg.what = MSG_CONTACTS;
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * onPause cancels and nulls both timers, so they are created again here on each resume before
     * the two tasks are scheduled.
     */
    private void startAnimation() {
        if (null == lensTimer) {
            lensTimer = new Timer();
        }
        if (null == shutterTimer) {
            shutterTimer = new Timer();
        }
        scheduleLensAnimation();
        scheduleShutterAnimation();
    }

    /**
     * Loads a fresh drawable and replaces any earlier task with a new one, because Java's Timer
     * throws IllegalStateException when asked to schedule a TimerTask that was already scheduled
     * or cancelled.
     */
    private void scheduleLensAnimation() {
        lensDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.camera_lens_anim);
        lens.setBackgroundDrawable(lensDrawable);
        if (null != lensTimeTask) {
            lensTimeTask.cancel();
            lensTimeTask = null;
        }
        if (lensTimeTask == null) {
            lensTimeTask = new TimerTask() {
                public void run() {
                    // TimerTask runs on the Timer's own thread, so drawable changes are posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != lensDrawable) {
                                lensDrawable.start();
                            }
                            if (null != shutterDrawable) {
                                shutterDrawable.stop();
                            }
                        }
                    });
                }
            };
        }
        if (null != lensTimer) {
            // Lens starts at 0 ms and repeats every 2750 ms. With the shutter task at 1100 ms, one
            // cycle runs like this: 0 lens starts, 1100 shutter starts and lens stops, 2750 lens
            // starts and shutter stops. The lens plays for 1100 ms and the shutter for 1650 ms.
            lensTimer.schedule(lensTimeTask, 0, 2750);
        }
    }

    private void scheduleShutterAnimation() {
        shutterDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.camera_shutter_anim);
        shutter.setBackgroundDrawable(shutterDrawable);
        if (null != shutterTimeTask) {
            shutterTimeTask.cancel();
            shutterTimeTask = null;
        }
        if (shutterTimeTask == null) {
            shutterTimeTask = new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != shutterDrawable) {
                                shutterDrawable.start();
                            }
                            if (null != lensDrawable) {
                                lensDrawable.stop();
                            }
                        }
                    });
                }
            };
        }
        if (null != shutterTimer) {
            // The 1100 ms offset against the lens task's 0 ms start is what makes the two
            // animations alternate instead of overlapping.
            shutterTimer.schedule(shutterTimeTask, 1100, 2750);
        }
    }

	/**
	 * All five clickable views share this activity as their listener, and onClick dispatches on
	 * the view id.
	 */
	private void initView(){
        lens = (ImageView)findViewById(R.id.camera_lens);
        shutter = (ImageView)findViewById(R.id.camera_shutter);
		camera = (ImageView)findViewById(R.id.camera);
		histroy = (TextView)findViewById(R.id.histroy);
        learn_circle_logo = (ImageView)findViewById(R.id.learn_circle_logo);
        me_logo = (ImageView)findViewById(R.id.me_logo);
        knowledge_logo = (ImageView)findViewById(R.id.knowledge_logo);
        red_prompt = (ImageView)findViewById(R.id.new_prompt);
        learn_circle_logo.setOnClickListener(this);
        me_logo.setOnClickListener(this);
        knowledge_logo.setOnClickListener(this);
		camera.setOnClickListener(this);
		histroy.setOnClickListener(this);
	}

    @Override
    public void onDestroy() {
        _instance = null;
        EventBus.getDefault().unregister(this);
        mHandler.removeMessages(MSG_CONTACTS);
        unregisterReceiver(getNewAnswetBC);
        super.onDestroy();
    }

    @Override
    public boolean showActionBarLayout(){
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (curActivityInfo != null) {
                    Intent intent = new Intent();
                    intent.setComponent(curActivityInfo);
                    // NO_HISTORY keeps the relaunched activity out of the back stack once the user
                    // leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    curActivityInfo = null;
                }
                break;
            case KNOWLEDGE_STATUS:
            	if (PrefAppStore.getUserLogin(_instance)) {
                openKnowledgePointActivity();
            	}
                break;
            case TEACH_STATUS:
            	if (PrefAppStore.getUserLogin(_instance)){
                LearnCircleActivity.jumpToLearnCircleActivity(_instance);
            	}
                break;
            case MINE_STATUS:
            	if (PrefAppStore.getUserLogin(_instance)){
            	doOpenMeActivity();
            	}
                break;
            default:
                break;
        }
    }
    
    

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// handleIntent reads getIntent(), so the new intent must be stored first; otherwise the
		// extras of the first launch would be handled again.
		setIntent(intent);
		handleIntent();
	}
    
    /**
     * Dispatches on the "type" extra. Without extras nothing happens. Any exception in a branch,
     * such as bad JSON or a missing string extra, is caught and shown as a parse-error toast.
     */
    private void handleIntent() {
        Bundle data = getIntent().getExtras();
        if (null != data) {
            String type = data.getString("type");
            String json = data.getString("json");
            int index = data.getInt("direction");
            try {
                // The model must carry a question with an image id. Otherwise nothing opens and
                // the counter is left as it was.
                if ("showResult".equals(type)) {
                    // 显示问答结果 
                    PASingleModel model = new Gson().fromJson(json, PASingleModel.class);
                    if (null != model && null != model.result && null != model.result.question
                    && null != model.result.question.image_id) {
                        // PUSH_QUESTION_ANSWER is the same id onNotifyInfoRec uses for answer notifications.
                        PushService.setCacheCountById(PushService.PUSH_QUESTION_ANSWER, 0);
                        int pushCount = data.getInt("pushCount");
                        // A missing pushCount extra reads as 0, so it still opens the single
                        // result. 2 or more sends the user to the history list.
                        if (pushCount <= 1) {
                            QuestionModel answer = model.result.question;
                            notifyResultActivity(answer.image_id, answer.image_path, answer.update_time, type);
                        } else {
                            // 如果是多条未读，则转至历史界面
                            Intent i = new Intent(this, HistoryActivity.class);
                            startActivityForPush(i);
                        }
                    }
                } else if ("showNewAudio".equals(type)) {
                    int notifyId = data.getInt("notifyId");
                    PushService.setCacheCountById(notifyId, 0);
                    long timeMillis = System.currentTimeMillis();
                    int pushCount = data.getInt("pushCount");
                    String imageId = data.getString("image_id");
                    // The image URL comes from local problem data by id, because this push carries
                    // only the id.
                    String imagePath = ProblemData.getImageUrl(_instance, imageId);
                    refreshSolvedList();
                    // 直接设置为0
                    PushService.setCacheCountById(notifyId, 0);
                    // Unlike showResult, only exactly 1 opens the detail screen. A missing
                    // pushCount of 0 goes to history.
                    if (pushCount == 1) {
                        notifyResultActivity(imageId, imagePath, timeMillis, "showNewAudio");
                    } else {
                        Intent i = new Intent(this, HistoryActivity.class);
                        startActivityForPush(i);
                    }
                } else if ("openCamera".equals(type)) {
                    // 打开拍照
                    MobclickAgent.onEvent(this, "openShortcut");
                    openCamera();
                } else if ("search_question".equals(type)) {
                	// 不做处理
                } else if ("competion".equals(type)) {
                    // 显示竞赛
                    int section = 0, NotificationId = 0;
                    int pushType = data.getInt("pushType");
                    if (3040 == pushType) {
                        NotificationId = 10040;
                        section = 2;
                    } else if (3010 == pushType) {
                        NotificationId = 10041;
                        section = 1;
                    }
                    int unreadCount = PushService.getCacheCountById(NotificationId);
                    // With more than one unread item the message list opens at the mapped section.
                    // Otherwise the counter is reset and the detail opens, with userid passed as
                    // both author ids.
                    if (unreadCount > 1) {
                        // 如果是多条未读，则转至消息列表
                        Intent i = new Intent(this, MessageListActivity.class);
                        i.putExtra("section", section);
                        startActivityForPush(i);
                    } else {
                        PushService.setCacheCountById(NotificationId, 0);
                        String topicId = data.getString("topicId");
                        String userid = data.getString("userid");
                        Debug.e("topicId", topicId);
                        Debug.e("userid", userid);
                        Intent intent = new Intent(this, AnswerDetailActivity.class);
                        intent.putExtra("type", pushType);
                        intent.putExtra("_id", topicId);
                        intent.putExtra("author_id", userid);
                        intent.putExtra("topic_author_id", userid);
                        startActivityForPush(intent);
                    }
                } else if ("redPacket".equals(type)) {
                    startActivity(new Intent(this, AudioWalletActivity.class));
                } else if ("hottopic".equals(type)) {
                    String topicId = data.getString("topicId");
                    doReadCircleDetail(topicId);
                } else if ("openGG".equals(type)) {
                    // Decrements the counter by one per open and never lets it go below zero.
                    int count = PushService.getCacheCountById(PushService.PUSH_HOT_ACTIVITY);
                    if (count > 0) {
                        count--;
                        PushService.setCacheCountById(PushService.PUSH_HOT_ACTIVITY, count);
                    }
                    Intent i = new Intent(this, OpsActivity.class);
                    MobclickAgent.onEvent(this, "Stroll_OpenBanner");
                    TCAgent.onEvent(this, "Stroll_OpenBanner");
                    startActivityForPush(i);
                } else if ("pushUpdate".equals(type)) {
                    Intent xintent = new Intent(this, SettingActivity.class);
                    xintent.putExtra("show_dlg", 1);
                    startActivityForPush(xintent);
                } else if ("pushChat".equals(type)) {
                    /**清空联系人缓存*/
                    PrefAppStore.setChatFriends(this, "");
                    String chatType = data.getString("chatType");
                    // chatType must be present. A missing value throws here and ends in the catch
                    // toast. Values other than "detail" and "list" open nothing.
                    if (chatType.equals("detail")) {
                        String teacherId = data.getString("teacherId");
                        String studentId = data.getString("studentId");
                        String teacherOfferId = data.getString("teacherOfferId");
                        String teacherOfferType = data.getString("teacherOfferType");
                        String teacherOfferDesc = data.getString("teacherOfferDesc");
                        Intent chatIntent = new Intent(this, InteractionStudyDetailActivity.class);
                        chatIntent.putExtra("teacherId", teacherId);
                        chatIntent.putExtra("studentId", studentId);
                        chatIntent.putExtra("teacherOfferId", teacherOfferId);
                        chatIntent.putExtra("teacherOfferType", teacherOfferType);
                        chatIntent.putExtra("teacherOfferDesc", teacherOfferDesc);
                        startActivityForPush(chatIntent);
                    } else if (chatType.equals("list")) {
                        Intent chatListIntent = new Intent(this, InteractionStudyListActivity.class);
                        startActivityForPush(chatListIntent);
                    }
                } else if ("pushEnterReply".equals(type)) {
                    /**回复圈内新鲜事回复*/
                    if (PrefAppStore.getUserLogin(this)) {
                        PushService.setCacheCountById(10070, 0);
                        boolean isOneReply = data.getBoolean("isOneReply");
                        if (isOneReply) {
                            String topicId = data.getString("topicId");
                            doReadCircleDetail(topicId);
                        } else {
                            Intent intentMsgList = new Intent(this, MessageListActivity.class);
                            intentMsgList.putExtra("section", 3);
                            startActivityForPush(intentMsgList);
                        }
                    } else {
                        AppUtils.startLoginActivity(this);
                    }
                } else if ("pushSeminar".equals(type)) {
                    String id = data.getString("specialId");
                    String type_id = data.getString("otherId");
                    String title = data.getString("title");
                    String subtitle = data.getString("description");
                    String coverImg = data.getString("banner");
                    JsBridgeActivity.jumpToJsBridgeActivity(this, -1, id, type_id, subtitle, title, coverImg);
                }
            } catch (Exception e) {
                AppUtils.showTextToast(this, "解析格式出现问题");
            }
        }
    }

	/**
	 * Wraps the id, path and time into a Problem so notification results take the same path as the
	 * rest of startResultActivity.
	 */
	private void notifyResultActivity(String id, String imagePath, long timeMillis, String type) {
	    Problem problem = new Problem();
	    problem.imgUuid = id;
	    problem.timeStamp = timeMillis;
	    problem.img_url = imagePath;
		startResultActivity(problem, type, QuestionDetailActivity.FROM_NOTIFICATION);
	}
	
	/**
	 * If local data shows new audio for this image (flag 1), its cached image is cleared and type
	 * becomes "showNewAudio", whatever the caller passed. Otherwise a non-empty type is passed
	 * through. The image is then marked unread-tracked, read and reason-read before the detail
	 * screen starts.
	 */
	public static void startResultActivity(Problem problem, String type, int from) {
		if (null != _instance) {
			Intent intent = new Intent(_instance, QuestionDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("problem", problem);
            if (1 == ProblemData.getHasNewAudio(_instance, problem.imgUuid)) {
                ImageCacheData.clearCacheByImageId(_instance, problem.imgUuid);
                bundle.putString("type", "showNewAudio");
            } else if (!TextUtils.isEmpty(type)) {
                bundle.putString("type", type);
            }
			bundle.putInt("from", from);
            /**插入未查看的图片*/
            UnreadData.insertIfNotExist(_instance, problem.imgUuid);
            /**更新状态为已读*/
			ProblemData.updateRead(_instance, problem.imgUuid, Problem.Columns.STATE_READ);
            /**更新解析为已读*/
            ProblemData.updateReason(_instance, problem.imgUuid);
            // CLEAR_TOP removes any activities above an existing detail instance so that instance
            // is reused.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			startActivityForPush(intent);
		}
	}

    /**
     * Static so static callers can launch through the live instance, with a fade transition.
     * Callers must run while _instance is set.
     */
    private static void startActivityForPush(Intent intent) {
        _instance.startActivity(intent);
        _instance.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		startAnimation();
        /**检查更新年级和学科列表*/
        EDUApplication edu = EDUApplication.getInstance();
        if (null == EDUApplication.gradeMap) {
            edu.getGradeList(1);
        }
        if (null == EDUApplication.subjectMap) {
            edu.getSubjectList();
        }
        // 从后台唤醒时上传启动日志
        if (!isLogUpload) {
            ApiCaller.uploadBootLog(this, false);
        }
        // Cleared after the check, so every resume after the first one uploads the boot log.
        isLogUpload = false;
        Constants.isNeedRefresh = false;
        // The red dot is refreshed from the server only for logged-in users.
        if (PrefAppStore.getUserLogin(this)) {
            //判断教师或系统消息是否有新的未读（条幅和广播）
            checkNewMessagePrompt();
        }
	}

	@Override
	public void onPause() {
		super.onPause();
        isGetReplayFromTeach = false;
		MobclickAgent.onPause(this);
        if (null != lensTimeTask) {
            lensTimeTask.cancel();
            lensTimeTask = null;
        }
        if (null != shutterTimeTask) {
            shutterTimeTask.cancel();
            shutterTimeTask = null;
        }

        if (null != lensTimer) {
            lensTimer.cancel();
            lensTimer = null;
        }

        if (null != shutterTimer) {
            shutterTimer.cancel();
            shutterTimer = null;
        }
	}
	
	/**
	 * EventBus delivers this handler on the main thread, so onNotifyInfoRec can update red_prompt
	 * directly.
	 */
	public void onEventMainThread(AnswerNotificationEvent event) {
        onNotifyInfoRec(event.model);
    }

    /**
     * Handles only answer pushes that ask for sound. For search_type 200 the per-id counter is
     * incremented and reused as pushCount, and every such push shares notification id PUSH_QUESTION_ANSWER, so it
     * replaces the previous one. The third such answer shows count 3, and a tap then routes to the
     * history list. Any other search_type uses id PUSH_QUESTION_NO_ANSWER and leaves pushCount at 0.
     */
    private void onNotifyInfoRec(final Object data) {
        if (data instanceof PASingleModel) {
            PASingleModel pasm = (PASingleModel) data;
            if (pasm.notifySound) {
                if (PrefAppStore.getUserLogin(this)) {
                    red_prompt.setVisibility(View.VISIBLE);
                }
                int notifyId;
                // CLEAR_TOP plus SINGLE_TOP makes a tap reach the existing home instance through
                // onNewIntent, which calls handleIntent with these extras.
                Intent showResultIntent = new Intent(getApplicationContext(), HomeActivityOld.class);
                showResultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("type", "showResult");
                bundle.putString("json", new Gson().toJson(pasm));
                NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
                int searchType = pasm.result.question.search_type;
                String msg = null;
                int pushCount = 0;
                if (200 == searchType) {
                    notifyId = PushService.PUSH_QUESTION_ANSWER;
                    pushCount = PushService.getCacheCountById(notifyId) + 1;
                    PushService.setCacheCountById(notifyId, pushCount);
                    String subjectName = null;
                    if (null != pasm.result.answers
                    && pasm.result.answers.size() > 0) {
                        // The answer's subject number is shifted down by one before lookup.
                        // Subject 3, for example, looks up class model 2. If no model is found, a
                        // fixed unknown-subject label is used.
                        ClassModel classModel = Utils.getClassModelById(pasm.result.answers.get(0).subject - 1);
                        if (null != classModel) {
                            subjectName = classModel.getClassName();
                        }
                    }
                    if (StringUtils.isNullOrEmpty(subjectName)) {
                        subjectName = "未知学科";
                    }
                    msg = String.format(getString(R.string.push_find_answer), pushCount, subjectName);
                    // For a count of 1, every digit "1" in the formatted text is replaced with the
                    // Chinese numeral.
                    if (pushCount == 1) {
                        String one = "1";
                        msg = msg.replace(one, "一");
                    }
                } else {
                    notifyId = PushService.PUSH_QUESTION_NO_ANSWER;
                    msg = getString(R.string.push_no_answer);
                }
                bundle.putInt("pushCount", pushCount);
                showResultIntent.putExtras(bundle);
                // notifyId is also the request code. With FLAG_UPDATE_CURRENT, the newest push's
                // extras overwrite the older ones for that id, so a tap reads the latest
                // pushCount.
                PendingIntent intent = PendingIntent.getActivity(this, notifyId, showResultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                Notification notification = builder
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(msg).setContentIntent(intent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setTicker(msg).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .build();
                UserInfo userInfo = PrefAppStore.getCurrentUserInfo(this);
                // The custom raw sound is attached only when the user's answer-voice setting is
                // on. Otherwise the notification only vibrates.
                if (null != userInfo && userInfo.isQuestion_answer_voice_config()) {
                    final String RESOURCE_ID = "android.resource://"
                            + getPackageName() + "/" + R.raw.notification;
                    notification.sound = Uri.parse(RESOURCE_ID);
                }
                TopActivityChecker topActivityChecker = new TopActivityChecker();
                // While the history screen is on top, no notification is shown, any existing one
                // is cancelled, and the answer counter returns to zero.
                if (topActivityChecker.isTopActivity(this, "HistoryActivity")) {
                    notificationManager.cancel(notifyId);
                    if (searchType == 200) {
                        PushService.setCacheCountById(notifyId, 0);
                    }
                } else {
                    notificationManager.notify(notifyId, notification);
                }
                Debug.e("HomeAc", "id : " + notifyId);
            }
        }
    }

    /**
     * Time of the last back press. Starting at 0 means the first press can never fall within the
     * exit window.
     */
    private long priorTime = 0;
    
    /**
     * A second back press within 2000 ms finishes the activity. For example, presses at 10000 and
     * 11500 ms exit, while a press at 12500 ms would only show the toast again and reset the
     * window.
     */
    public void exitApp(KeyEvent event) {
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
        	long currTime = System.currentTimeMillis();
        	if (currTime-priorTime<2000) {
        		finish();
        		return;
        	}
        	priorTime = currTime;
        	AppUtils.showTextToast(this, "再按一次返回键退出");
        }
    }


	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitApp(event);
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}


    /**
     * Requests the question list using the static instance as context.
     */
    public void refreshSolvedList() {
        ApiCaller.getQuestions(_instance);
    }

    /**
     * Types 3030, 3040, 3020 and 3010 update the unread count on a live AnswerEarnScoresActivity.
     * 1040 sets the hot-activity flag and refreshes the ops list and circle red tip. 1010 and 1020
     * refresh only the red tip, and 4020 refreshes the chat detail and list fragments. Every type
     * ends by updating the personal settings count with -1.
     */
    public void onCompetionNotify(int type) {
        if (3030 == type
                || 3040 == type
                || 3020 == type
                || 3010 == type) {
            AnswerEarnScoresActivity activity = AnswerEarnScoresActivity.getInstance();
            if (null != activity) {
                activity.updateUnreadCount(false);
            }
        }
        if (1040 == type) {
            PrefAppStore.setHasHotActivity(HomeActivityOld.this, true);
            // Work that touches other screens' views is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpsActivity opsActivity = OpsActivity.getInstance();
                    if (null != opsActivity) {
                        opsActivity.getList(false, true, 0, 1, 1, 1);
                    }
                    EnterCircleActivity enterCircleActivity = EnterCircleActivity.getInstance();
                    if (null != enterCircleActivity) {
                        enterCircleActivity.ShowMessagRedTip();
                    }
                }
            });
        } else if (1010 == type
                || 1020 == type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EnterCircleActivity activity = EnterCircleActivity.getInstance();
                    if (null != activity) {
                        activity.ShowMessagRedTip();
                    }
                }
            });
        } else if (4020 == type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InteractionStudyDetailActivity detailActivity = InteractionStudyDetailActivity.getInstance();
                        InteractionStudyDetailFragment detailFragment = null;
                        if (null != detailActivity) {
                            detailFragment = detailActivity.getInteractionStudyDetailFragment();
                        }
                        // A fragment is refreshed only when its activity is live and not finishing
                        // and the fragment is still attached. Exceptions are printed and
                        // swallowed.
                        if (null != detailActivity
                                && !detailActivity.isFinishing()
                                && null != detailFragment
                                && !detailFragment.isDetached()) {
                            detailFragment.getDetailRefreshData();
                        }
                        InteractionStudyListActivity listActivity = InteractionStudyListActivity.getInstance();
                        InteractionStudyListFragment listFragment = null;
                        if (null != listActivity) {
                            listFragment = listActivity.getInteractionStudyListFragment();
                        }
                        if (null != listActivity
                                && !listActivity.isFinishing()
                                && null != listFragment
                                && !listFragment.isDetached()) {
                            listFragment.getInteractionListRefresh();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        PersonalSettingActivity settingActivity = PersonalSettingActivity.getInstance();
        if (null != settingActivity) {
            settingActivity.updateUnreadMessageCount(-1);
        }
    }

    /**
     * Only types 3030 and 2030 refresh the store tips, and only on whichever of the two screens
     * currently exists.
     */
    public void showStoreNotification(int type) {
    	if (3030 == type
    			|| 2030 == type) {
            PersonalSettingActivity settingActivity = PersonalSettingActivity.getInstance();
            if (null != settingActivity) {
                settingActivity.updateStoreStateTip();
            }
            StoreActivity storeActivity = StoreActivity.getInstance();
            if (null != storeActivity) {
                storeActivity.updateStoreStateTip();
            }
        }
    }

    /**
     * Opens the circle topic marked as coming from a notification and records the hot-post push
     * event in both analytics SDKs.
     */
    private void doReadCircleDetail(String topicId) {
        Intent intent = new Intent(_instance, CircleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", topicId);
        bundle.putBoolean("fromNotification", true);
        MobclickAgent.onEvent(_instance, "PushEnter_HotPost");
        TCAgent.onEvent(_instance, "PushEnter_HotPost");
        intent.putExtras(bundle);
        startActivityForPush(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
            	if(!Utils.isFastDoubleClickLong())
            	{
                    MobclickAgent.onEvent(getInstance(), "Sub_Cam_Open");
                    TCAgent.onEvent(getInstance(), "Sub_Cam_Open");
                    openCamera();
            	}
                break;
            case R.id.histroy:
            	if(!Utils.isFastDoubleClick())
            	{
                openHistoryActivity();
            	}
                break;
            case R.id.learn_circle_logo:
            	if(!Utils.isFastDoubleClick())
            	{
            	// Logged-out users go to login with TEACH_STATUS, and onActivityResult then opens
            	// the learning circle.
            	if (!PrefAppStore.getUserLogin(_instance)) {
                    AppUtils.startLoginForResult(_instance, TEACH_STATUS);
            	}else{
                LearnCircleActivity.jumpToLearnCircleActivity(_instance);
            	}
            	}
                break;
            case R.id.knowledge_logo:
            	if(!Utils.isFastDoubleClick())
            	{
                openKnowledgePointActivity();
            	}
                break;
            case R.id.me_logo:
            	if(!Utils.isFastDoubleClick())
            	{
                openMeActivity();
            	}
                break;
             default:
                 break;
        }
    }
    /**
     * Logged-out users go to login with KNOWLEDGE_STATUS instead, and onActivityResult calls this
     * method again after login.
     */
    private void openKnowledgePointActivity(){
    	if (!PrefAppStore.getUserLogin(_instance)) {
            AppUtils.startLoginForResult(_instance, KNOWLEDGE_STATUS);
    	}else{
    		Intent intent =new Intent(this,KnowledgePointActivity.class);
    		startActivity(intent);
    	}
    }

    /**
     * Records the camera-open event and starts the camera with false as the front argument.
     */
    private void openCamera() {
        MobclickAgent.onEvent(getInstance(), "Sub_Cam_Open");
        TCAgent.onEvent(getInstance(), "Sub_Cam_Open");
        Utils.startCameraWithFront(getInstance(), false);
    }

    private void openHistoryActivity(){
	    Intent intent =new Intent(this,HistoryActivity.class);     
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same login gate as the knowledge screen, using MINE_STATUS. doOpenMeActivity does the actual
     * launch.
     */
    private void openMeActivity(){
    	if (!PrefAppStore.getUserLogin(_instance)) {
            AppUtils.startLoginForResult(_instance, MINE_STATUS);
    	}else{
    		doOpenMeActivity();
    	}
    }

    private void doOpenMeActivity() {
        Intent intent = new Intent(this,PersonalSettingActivity.class);     
	    startActivity(intent);
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
    
    /**
     * The flag it sets makes checkNewMessagePrompt keep the dot visible even when the server
     * reports nothing new, until onPause clears it.
     */
    public class GetAudioOrBroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	isGetReplayFromTeach = true;
            red_prompt.setVisibility(View.VISIBLE);
        }

    }
    
    /**
     * Handles the picture at event.index. The compressed path replaces the original in the list,
     * in place, before upload. When index has reached size, nothing happens.
     */
    private void uploadCirclePics(final int size,final UploadCirclePicsEvent event) {
        if (size > event.index) {
            String path = Utils.getCircleSmallBitmap(event.selectPathes.get(event.index), 2048, 80);
            event.selectPathes.set(event.index, path);
            upLoadPic(_instance, event.selectPathes.get(event.index), size,event);
        }
    }
    
    /**
     * Uploads one picture. Each success with a URL appends it and advances index, then either
     * posts or recurses for the next picture. With three pictures, urls grows "a" to "a,b" to
     * "a,b,c" and then post2 runs. A failure or missing URL stops the chain, and no post is sent.
     */
    private void upLoadPic(final Context context,final String selectPath,final int size,final UploadCirclePicsEvent event) {
        	CircleApi api = new CircleApi(this);
            api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof BindModel) {
                    BindModel model = (BindModel)obj;
                    if (null != model.result
                    && null != model.result.url) {
                        event.urls = event.urls + model.result.url;
                        event.index++;
                        if (event.index == size) {
                            post2(context,event);
                        } else {
                            event.urls = event.urls + ",";
                            uploadCirclePics(size,event);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object obj) {
            }
        });
        api.uploadCircleImages(selectPath,"3");
    }
    
    /**
     * 检查是否有新的条幅或广播
     */
    public void checkNewMessagePrompt() {
        PAApi api = new PAApi(this);
        api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof NewMsgStatusModel) {
                    NewMsgStatusModel model = (NewMsgStatusModel)obj;
                    if ((null != model && null != model.result && model.result.hasNew)
                    || isGetReplayFromTeach) {
                        red_prompt.setVisibility(View.VISIBLE);
                    } else {
                        red_prompt.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFailed(Object obj) {
            }
        });
        api.getNewMessageStatus();
    }
    
    /**
     * Sends the post with the collected picture URLs and the sync flag turned into "1" or "0".
     * Success shows a toast and posts CirclePostSuccessEvent. A failed CreatePostModel with status
     * 1 shows the missing-picture message, and any other status shows the server's msg.
     */
    private void post2(final Context context,final UploadCirclePicsEvent event) {
    	CircleApi api = new CircleApi(this);
        api.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object obj) {
                AppUtils.showTextToast(context, "发帖成功");
                CirclePostSuccessEvent event = new CirclePostSuccessEvent();
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailed(Object obj) {
                if (obj instanceof CreatePostModel) {
                    CreatePostModel model = (CreatePostModel)obj;
                    if (model.status == 1) {
                        String msg = "萌图秀发帖必须有图片哦~";
                        AppUtils.showTextToast(context, msg);
                    } else {
                        AppUtils.showTextToast(context, model.msg);
                    }
                }
            }

        });
        api.doPost2(event.content,"1",event.urls,event.isSyncCheck?1+"":0+"");
    }
    
    /**
     * Resets index and urls before each run so a reused event starts clean. With a null or empty
     * path list, the post goes out directly with empty urls.
     */
    public void onEventMainThread(UploadCirclePicsEvent event) {
        if (event.selectPathes != null) {
            int size = event.selectPathes.size();
            event.index = 0;
            event.urls = "";
            if (size > 0) {
                uploadCirclePics(size,event);
            } else {
                post2(_instance,event);
            }
        } else {
            post2(_instance,event);
        }
    }

	@Override
	public void onSuccess(Object obj) {
        if (obj instanceof LearnCircleNewsCountModel) {
            LearnCircleNewsCountModel countModel = (LearnCircleNewsCountModel)obj;
            Debug.e("", countModel.result.newTrendCount);
        }
	}

	@Override
	public void onFailed(Object obj) {
		
	}
}
