/*
 * Runs the app's home screen: it builds a tabbed pager, pulls remote config values, starts a batch
 * of startup API calls and registers for EventBus events and one broadcast. Launch and
 * notification intents are routed by their "type" extra in handleIntent to detail, list, chat or
 * settings screens. Incoming events update the unread badge, raise answer notifications, finish
 * the screen, or upload circle pictures one after another before creating a post. Static helpers
 * reach the live screen through the static _instance, which init sets before it handles the first
 * intent and onDestroy clears.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.chat.Event;
import com.norletia.picqas.activity.AnswerDetailActivity;
import com.norletia.picqas.activity.AnswerEarnScoresActivity;
import com.norletia.picqas.activity.InteractionStudyDetailActivity;
import com.norletia.picqas.activity.InteractionStudyListActivity;
import com.norletia.picqas.activity.LearnCircleActivity;
import com.norletia.picqas.adapter.HomePageViewAdapter;
import com.norletia.picqas.api.ApiCaller;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.CircleApi;
import com.norletia.picqas.api.PAApi;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.data.ImageCacheData;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.data.UnreadData;
import com.norletia.picqas.data.UploadFilesData;
import com.norletia.picqas.event.ActivityExitEvent;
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
import com.norletia.picqas.widget.TabPageViewFourHome;
import com.norletia.picqas.xmpp.PushService;
import com.norletia.util.AppUtils;
import com.norletia.util.TopActivityChecker;
import com.eguan.drivermonitor.manager.ServiceManager;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Main tab host that also acts as the API listener for its own requests and as the click listener
 * for the home buttons.
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener, BaseApi.APIListener {
	/**
	 * Request code passed to startLoginForResult; onActivityResult opens the personal settings
	 * screen for it once the user is logged in.
	 */
	public final static int MINE_STATUS = 10003;

	public final static String TAG = HomeActivity.class.getName();
	/**
	 * Set in init and cleared in onDestroy; startActivityForPush dereferences it without a check,
	 * so push routing must only happen while this screen exists.
	 */
	private static HomeActivity _instance;
	private TabPageViewFourHome tab;
	/**
	 * Action that GetAudioOrBroadReceiver is registered for in init; receiving it lights the red
	 * prompt.
	 */
	public static String BROADCAST_GET_AUDIO_OR_BROAD = "com.bc.audio.broad";
	/**
	 * Casts the context to Activity, so it must be called with an Activity and not an application
	 * context.
	 */
	public static void jumpToHomeActivity(Context context) {
		Activity activity = (Activity) context;
		Intent intent = new Intent(activity,HomeActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Static, so it outlives this screen; it is only added to, and repeated entries in the config
	 * collapse into one.
	 */
	private static HashSet<String> systemCameraHashSet = new HashSet<String>();
	/**
	 * Overwritten in init from remote config, with a fixed fallback used when the config value is
	 * empty.
	 */
	public static String sinaRedirectUrl = "";
	/**
	 * Both defaults are replaced in init by whatever the remote config returns for the same keys.
	 */
	public static String olconfig_reqteacher_price = "1";
	public static String olconfig_reqteacher_expiretime = "2";

	/**
	 * Parses the config JSON into UseSystemCameraModel and adds each listed entry to the set; null
	 * input is skipped, and a parse error is printed and swallowed, leaving any entries added
	 * before it in place.
	 */
	private void initUseSystem(String useSystemCameraList) {
		if (useSystemCameraList != null) {
			try {
				Gson gson = new Gson();
				UseSystemCameraModel ssss = gson.fromJson(useSystemCameraList, UseSystemCameraModel.class);
				for (int i = 0; ssss != null && i < ssss.models.size(); i++) {
					systemCameraHashSet.add(ssss.models.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static HomeActivity getInstance() {
		return _instance;
	}

	private ViewGroup layoutView;
	private HomePageViewAdapter viewPagerAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this runs ahead of
		// super.onCreate and initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; the onEventMainThread methods below receive
		// events only while registered.
		EventBus.getDefault().register(this);
		initView();
		init();
	}

	/**
	 * Startup work, run once per creation after the views exist; most calls are fire-and-forget
	 * API requests whose results are handled elsewhere.
	 */
	private void init() {
		String channel = PrefAppStore.getUserChannel(HomeActivity.this);
		ServiceManager.getInstance().startProgress(HomeActivity.this,"YOUR_EGUAN_APP_ID", channel);
		// Must be set before handleIntent below, because startActivityForPush and
		// startResultActivity go through _instance.
		_instance = this;
		MobclickAgent.updateOnlineConfig(this);
		String updatePolicy = MobclickAgent.getConfigParams(this, "test_update_policy");
		String isxiaomichannel = MobclickAgent.getConfigParams(this, "isxiaomichannel");
		// When the config flag is exactly "true" the system-camera list is not loaded and the set
		// stays as it was.
		if (!isxiaomichannel.equals("true")) {
			String key = "use_system_camera_list";
			String useSystemCameraList = MobclickAgent.getConfigParams(this, key);
			initUseSystem(useSystemCameraList);
		}
		olconfig_reqteacher_price = MobclickAgent.getConfigParams(EDUApplication.getInstance(), "olconfig_reqteacher_price");
		olconfig_reqteacher_expiretime = MobclickAgent.getConfigParams(EDUApplication.getInstance(), "olconfig_reqteacher_expiretime");
		// sina redirect url
		sinaRedirectUrl = MobclickAgent.getConfigParams(this, "sina_redirect_url");
		Debug.e(TAG, "sinaRedirectUrl is " + sinaRedirectUrl);
		if(TextUtils.isEmpty(sinaRedirectUrl)){
			sinaRedirectUrl = "http://company.example";
		}
		// 测试更新
		UpdateHelper.startUpdate(this, updatePolicy);

		// test send log
		 ApiCaller.sendGuangDianTongLog(this);

		// Routes the launch intent, so a notification tap that created this screen opens its
		// target right away.
		handleIntent();

		// 获取账户信息
		ApiCaller.getAccount(this);

		// 上传用户信息
		ApiCaller.uploadUserInfo(this);

		// 获取题目类型
		ApiCaller.getTopicClass(this);
		ApiCaller.uploadBootLog(this, true);
		ApiCaller.getPushServerUrl(getApplicationContext());
		// Marks the boot log as already sent, so the first onResume skips a second upload;
		// onResume then resets the flag so later resumes upload with the false argument.
		this.isLogUpload = true;

		ApiCaller.getSplashUrl(this);

		if (swipeBackLayout != null) {
			swipeBackLayout.setEnableGesture(false);
		}

		IntentFilter filter = new IntentFilter(BROADCAST_GET_AUDIO_OR_BROAD);
		getNewAnswetBC = new GetAudioOrBroadReceiver();
		// Unregistered in onDestroy; the receiver keeps a reference to this screen while
		// registered.
		registerReceiver(getNewAnswetBC, filter);
		TeacherApi teacherApi = new TeacherApi(HomeActivity.this);
		teacherApi.getTeacherGradeList();

		// Clears any upload records left from an earlier run each time the screen is created.
		UploadFilesData.deleteAll(_instance);

		long curr = System.currentTimeMillis();
		// When the stored expiry check passes, the image cache is wiped and the current time is
		// stored as the new reference point.
		if(PrefAppStore.isCacheExpires(this, curr)){
			ImageCacheData.deleteAll(this);
			PrefAppStore.setCacheExpires(this, curr);
		}

		EDUApplication.getInstance().getGradeList(0);
		// Logged-in users get the contacts service started one second later through mHandler's
		// MSG_CONTACTS case.
		if (PrefAppStore.getUserLogin(getApplicationContext())) {
			Message msg = Message.obtain();
			msg.what = MSG_CONTACTS;
			mHandler.sendMessageDelayed(msg, 1000);
		}
		
	}

	private TextView histroy;
	private ImageView learn_circle_logo;
	private ImageView camera;
	private ImageView shutter;
	private ImageView lens;
	private AnimationDrawable lensDrawable;
	private AnimationDrawable shutterDrawable;
	

	/**
	 * Creates the two timers lazily and then schedules both animation tasks on them.
	 */
	private void startAnimation() {
		if (lensTimer == null) {
			lensTimer = new Timer();
		}
		if (shutterTimer == null) {
			shutterTimer = new Timer();
		}
		scheduleLensAnimation();
		scheduleShutterAnimation();
	}

	/**
	 * Reloads the lens drawable and replaces any earlier task before scheduling; the task fires at
	 * 0 ms and every 2750 ms, starting the lens and stopping the shutter on the UI thread, since
	 * TimerTask runs on the timer's own thread.
	 */
	private void scheduleLensAnimation() {
		lensDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.camera_lens_anim);
		lens.setBackgroundDrawable(lensDrawable);
		if (lensTimeTask != null) {
			lensTimeTask.cancel();
			lensTimeTask = null;
		}
		if (lensTimeTask == null) {
			lensTimeTask = new TimerTask() {
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (lensDrawable != null) {
								lensDrawable.start();
							}
							if (shutterDrawable != null) {
								shutterDrawable.stop();
							}
						}
					});
				}
			};
		}
		// A cancelled Timer rejects new tasks, which is why onPause nulls the timers after
		// cancelling so that startAnimation builds fresh ones.
		if (lensTimer != null && lensTimeTask != null) {
			lensTimer.schedule(lensTimeTask, 0, 2750);
		}
	}

	/**
	 * Same pattern offset by 1100 ms: in each 2750 ms cycle the lens plays from 0 to 1100 ms and
	 * the shutter from 1100 to 2750 ms, each task stopping the other drawable.
	 */
	private void scheduleShutterAnimation() {
		shutterDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.camera_shutter_anim);
		shutter.setBackgroundDrawable(shutterDrawable);
		if (shutterTimeTask != null) {
			shutterTimeTask.cancel();
			shutterTimeTask = null;
		}
		if (shutterTimeTask == null) {
			shutterTimeTask = new TimerTask() {
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (shutterDrawable != null) {
								shutterDrawable.start();
							}
							if (lensDrawable != null) {
								lensDrawable.stop();
							}
						}
					});
				}
			};
		}
		if (shutterTimer != null && shutterTimeTask != null) {
			shutterTimer.schedule(shutterTimeTask, 1100, 2750);
		}
	}

	private ImageView knowledge_logo;
	private ImageView me_logo;
	private ImageView red_prompt;

	/**
	 * Inflates the home layout, inserts the tab pager at child index 0 so it sits beneath the
	 * layout's other children, selects page 0, then sets the content.
	 */
	private void initView() {
		layoutView = (ViewGroup) View.inflate(this, R.layout.home, null);

		viewPagerAdapter = new HomePageViewAdapter(getSupportFragmentManager(), this);
		tab  = new TabPageViewFourHome(this, viewPagerAdapter);
		
		RelativeLayout.LayoutParams tLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutView.addView(tab.getLayout(), 0, tLp);
		tab.choosePage(0);

		setContentView(layoutView);
		// Looked up after setContentView because findViewById searches the content view; the
		// notification and message paths use it to show the red dot.
		red_prompt = (ImageView) findViewById(R.id.new_prompt);

	}
	
	/**
	 * 消息通知
	 * @param unReadEvent
	 */
	public void onEventMainThread(Event.UnReadEvent unReadEvent){
		
		// Zero hides the badge; counts above 99 are capped, so 150 shows "99+" and 7 shows "7".
		int unReadNum = unReadEvent.num;
		if(unReadNum == 0){
			tab.getBadgeRadioButton().hiddenBadge();
		}
		else{
			String text = unReadNum > 99 ? "99+" : String.valueOf(unReadNum);
			tab.getBadgeRadioButton().showTextBadge(text);
		}
		
	}
	

	@Override
	public void onDestroy() {
		// Cleared first so static helpers see no instance during teardown; the unregister calls
		// mirror onCreate and init.
		_instance = null;
		EventBus.getDefault().unregister(this);
		unregisterReceiver(getNewAnswetBC);
		super.onDestroy();
	}
	
	@Override
	public boolean showActionBarLayout() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login screens return here with the request code that started them; each login case
		// checks the login state again, so a cancelled login opens nothing.
		switch (requestCode) {
			case KNOWLEDGE_STATUS:
				if (PrefAppStore.getUserLogin(_instance)) {
					openKnowledgePointActivity();
				}
				break;
			case TEACH_STATUS:
				if (PrefAppStore.getUserLogin(_instance)) {
					LearnCircleActivity.jumpToLearnCircleActivity(_instance);
				}
				break;
			case MINE_STATUS:
				if (PrefAppStore.getUserLogin(_instance)) {
					doOpenMeActivity();
				}
				break;
			// Relaunches the stored component without keeping it in history, then clears it so the
			// same component is launched once.
			case 101:
				if (curActivityInfo != null) {
					Intent mv = new Intent();
					mv.setComponent(curActivityInfo);
					mv.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(mv);

					curActivityInfo = null;
				}
				break;
		}
	}
	/**
	 * setIntent makes handleIntent read the new extras instead of those of the intent that first
	 * created the screen.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent();
	}

	/**
	 * Dispatches on the "type" extra; unknown or missing types do nothing, and any exception
	 * during handling ends in a single error toast.
	 */
	private void handleIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
			return;
		String type = bundle.getString("type");
		String json = bundle.getString("json");
		bundle.getInt("direction");
		try {
			if ("showResult".equals(type)) {
				Gson gson = new Gson();
				PASingleModel model = gson.fromJson(json, PASingleModel.class);
				// Returns silently when any part of the chain down to image_id is null.
				if (model == null || model.result == null || model.result.question == null
						|| model.result.question.image_id == null)
					return;
				PushService.setCacheCountById(PushService.PUSH_QUESTION_ANSWER, 0);
				int count = bundle.getInt("pushCount");
				// A count of 0 or 1 opens the single result; for example pushCount 3 opens the
				// history list instead.
				if (count <= 1) {
					QuestionModel qm = model.result.question;
					notifyResultActivity(qm.image_id, qm.image_path, qm.update_time, type);
				} else {
					Intent intent = new Intent(this, HistoryActivity.class);
					startActivityForPush(intent);
				}

			} else if ("showNewAudio".equals(type)) {
				int notifyId = bundle.getInt("notifyId");
				PushService.setCacheCountById(notifyId, 0);
				long current = System.currentTimeMillis();
				String image_id = bundle.getString("image_id");
				String image_url = ProblemData.getImageUrl(_instance, image_id);
				PushService.setCacheCountById(notifyId, 0);
				int count = bundle.getInt("pushCount");
				// Only a count of exactly 1 opens the result here, so a missing count (read as 0)
				// goes to the history list.
				if (count == 1) {
					notifyResultActivity(image_id, image_url, current, "showNewAudio");
				} else {
					Intent intent = new Intent(this, HistoryActivity.class);
					startActivityForPush(intent);
				}
			} else if ("openCamera".equals(type)) {
				MobclickAgent.onEvent(this, "openShortcut");
				openCamera();
			} else if ("search_question".equals(type)) {
				// nothing to do
			} else if ("competion".equals(type)) {
				int section = 0;
				int noticeId = 0;
				// 3040 maps to section 2 and notice id 10040, 3010 to section 1 and 10041; any
				// other value leaves both at 0, so the count is read for id 0.
				int pushType = bundle.getInt("pushType");
				if (3040 == pushType) {
					section = 2;
					noticeId = 10040;
				} else if (3010 == pushType) {
					section = 1;
					noticeId = 10041;
				}
				int count = PushService.getCacheCountById(noticeId);
				// Several cached notices open the message list at that section; one or none clears
				// the count and opens the single answer, with userid used for both author extras.
				if (count > 1) {
					Intent intent = new Intent(this, MessageListActivity.class);
					intent.putExtra("section", section);
					startActivityForPush(intent);
				} else {
					PushService.setCacheCountById(noticeId, 0);
					String topicId = bundle.getString("topicId");
					String userid = bundle.getString("userid");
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
				// 红包红点
				Intent intent = new Intent(this, AudioWalletActivity.class);
				startActivity(intent);
			} else if ("hottopic".equals(type)) {
				String topicId = bundle.getString("topicId");
				doReadCircleDetail(topicId);
			} else if ("openGG".equals(type)) {
				int pushCount = PushService.getCacheCountById(PushService.PUSH_HOT_ACTIVITY);
				// Decrements the hot-activity count without going below zero, so 3 becomes 2 and 0
				// stays 0.
				if (pushCount > 0) {
					PushService.setCacheCountById(PushService.PUSH_HOT_ACTIVITY, pushCount - 1);
				}
				Intent intent = new Intent(this, OpsActivity.class);
				MobclickAgent.onEvent(this, "Stroll_OpenBanner");
				TCAgent.onEvent(this, "Stroll_OpenBanner");
				startActivityForPush(intent);
			} else if ("pushUpdate".equals(type)) {
				Intent intent = new Intent(this, SettingActivity.class);
				intent.putExtra("show_dlg", 1);
				startActivityForPush(intent);
			} else if ("pushChat".equals(type)) {
				// Chat friends are cleared before routing; a chatType other than "list" or
				// "detail" opens nothing, and a missing one makes equals throw into the outer
				// catch.
				PrefAppStore.setChatFriends(this, "");
				String chatType = bundle.getString("chatType");
				if (chatType.equals("list")) {
					Intent intent = new Intent(this,InteractionStudyListActivity.class);
					startActivityForPush(intent);
				}
				// 跳转对话页面
				else if (chatType.equals("detail")) {
					String teacherId = bundle.getString("teacherId");
					String studentId = bundle.getString("studentId");
					String teacherOfferId = bundle.getString("teacherOfferId");
					String teacherOfferType = bundle.getString("teacherOfferType");
					String teacherOfferDesc = bundle.getString("teacherOfferDesc");
					Intent intent = new Intent(this, InteractionStudyDetailActivity.class);
					intent.putExtra("teacherId", teacherId);
					intent.putExtra("studentId", studentId);
					intent.putExtra("teacherOfferId", teacherOfferId);
					intent.putExtra("teacherOfferType", teacherOfferType);
					intent.putExtra("teacherOfferDesc", teacherOfferDesc);
					startActivityForPush(intent);
				}
			} else if ("pushEnterReply".equals(type)) {
				// Reply pushes need a logged-in user; otherwise the login screen opens and the
				// count is left as it was.
				if (PrefAppStore.getUserLogin(this)) {
					PushService.setCacheCountById(10070, 0);
					boolean isOneReply = bundle.getBoolean("isOneReply");
					if (isOneReply) {
						String topicId = bundle.getString("topicId");
						doReadCircleDetail(topicId);
					} else {
						Intent intent = new Intent(this, MessageListActivity.class);
						intent.putExtra("section", 3);
						startActivityForPush(intent);
					}
				} else {
					AppUtils.startLoginActivity(this);
				}
			} else if ("pushSeminar".equals(type)) {
				// The title resource id stays -1, and the extras are handed on to the JS bridge
				// screen as received.
				int titleResId = -1;
				String specialId = bundle.getString("specialId");
				String otherId = bundle.getString("otherId");
				String description = bundle.getString("description");
				String title = bundle.getString("title");
				String banner = bundle.getString("banner");
				JsBridgeActivity.jumpToJsBridgeActivity(this, titleResId, specialId, otherId, description, title, banner);
			}
		} catch (Exception e) {
			AppUtils.showTextToast(this, "解析格式出现问题");
		}
	}

	/**
	 * Builds a minimal Problem from the push fields and opens it as coming from a notification.
	 */
	private void notifyResultActivity(String image_id, String image_url, long time, String type) {
		Problem problem = new Problem();
		problem.imgUuid = image_id;
		problem.timeStamp = time;
		problem.img_url = image_url;

		startResultActivity(problem, type, QuestionDetailActivity.FROM_NOTIFICATION);
	}

	/**
	 * Does nothing without a live instance; when the stored problem has new audio, its cached
	 * image is cleared and the type is forced to "showNewAudio", overriding the argument.
	 */
	public static void startResultActivity(Problem problem, String type, int from) {
		if (_instance != null) {
			Intent intent = new Intent(_instance, QuestionDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("problem", problem);
			int ret = ProblemData.getHasNewAudio(_instance, problem.imgUuid);
			if (ret == 1) {
				ImageCacheData.clearCacheByImageId(_instance, problem.imgUuid);
				bundle.putString("type", "showNewAudio");
			}else{
				if (!TextUtils.isEmpty(type)) {
					bundle.putString("type", type);
				}
			}
			bundle.putInt("from", from);

			// Local records are updated before the detail screen opens, so it reads the problem as
			// already marked read.
			UnreadData.insertIfNotExist(_instance, problem.imgUuid);
			ProblemData.updateRead(_instance, problem.imgUuid, Problem.Columns.STATE_READ);
			ProblemData.updateReason(_instance, problem.imgUuid);
			
			// CLEAR_TOP removes screens above an existing detail screen instead of stacking a
			// second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			
			startActivityForPush(intent);
		}
	}

	/**
	 * Starts the intent from the static instance with a fade transition.
	 */
	private static void startActivityForPush(Intent intent) {
		_instance.startActivity(intent);
		_instance.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Grade and subject maps are fetched again only if they are still null, for example after
		// the process was rebuilt.
		EDUApplication app = EDUApplication.getInstance();
		if (EDUApplication.gradeMap == null) {
			app.getGradeList(1);
		}
		if (EDUApplication.subjectMap == null) {
			app.getSubjectList();
		}
		// 上传开机记录
		if (!this.isLogUpload) {
			ApiCaller.uploadBootLog(this, false);
		}
		this.isLogUpload = false;
		Constants.isNeedRefresh = false;
		// Refreshes the red dot on each resume for logged-in users.
		if (PrefAppStore.getUserLogin(this)) {
			checkNewMessagePrompt();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the teacher-reply flag on every pause, so a broadcast keeps the dot forced on
		// only until the next pause.
		this.isGetReplayFromTeach = false;
		MobclickAgent.onPause(this);
		// Tasks and timers are cancelled and nulled so no animation callbacks run while paused and
		// the next start builds new ones.
		if (lensTimeTask != null) {
			lensTimeTask.cancel();
			lensTimeTask = null;
		}
		if (shutterTimeTask != null) {
			shutterTimeTask.cancel();
			shutterTimeTask = null;
		}
		if (lensTimer != null) {
			lensTimer.cancel();
			lensTimer = null;
		}
		if (shutterTimer != null) {
			shutterTimer.cancel();
			shutterTimer = null;
		}
	}

	private TimerTask lensTimeTask;
	private TimerTask shutterTimeTask;
	private Timer lensTimer;
	private Timer shutterTimer;
	/**
	 * Component relaunched when request code 101 returns to onActivityResult.
	 */
	public ComponentName curActivityInfo = null;
	private final static int REQ_TO_POST = 1002;
	private final int KNOWLEDGE_STATUS = 10001;
	private final int TEACH_STATUS = 10002;
	boolean isLogUpload = false;
	private boolean isGetReplayFromTeach = false;


	private static final int MSG_PULL_ANSWER = 3;
	private static final int MSG_CONTACTS = 4;

	/**
	 * Forwards answer push events to the notification builder on the main thread.
	 */
	public void onEventMainThread(AnswerNotificationEvent event) {
		this.onNotifyInfoRec(event.model);
	}

	/**
	 * Any ActivityExitEvent finishes this screen.
	 */
	public void onEventMainThread(final ActivityExitEvent event) {
		finish();
	}

	/**
	 * 收到实时push通知后显示通知栏消息，若历史界面在前台则取消该通知
	 *
	 * @param mo
	 */
	private void onNotifyInfoRec(Object mo) {
		// Only PASingleModel events that ask for a sound are handled; anything else is ignored.
		if (mo instanceof PASingleModel) {

			PASingleModel model = (PASingleModel) mo;
			if (model.notifySound) {

				boolean loginFlag = PrefAppStore.getUserLogin(HomeActivity.this);
				if (loginFlag) {
					red_prompt.setVisibility(View.VISIBLE);
				}

				Intent aIntent = new Intent(getApplicationContext(), HomeActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing home screen forward, so the tap
				// arrives through onNewIntent and handleIntent's "showResult" branch.
				aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("type", "showResult");
				Gson gson = new Gson();
				String json = gson.toJson(model);
				bundle.putString("json", json);
				int requestId = 0;
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				String alert = null;
				int pushCount = 0;
				// Search type 200 means an answer was found: the cached count goes up by one and
				// goes into the text together with the subject name of the first answer, whose
				// subject value is shifted down by one to get the class id.
				if (model.result.question.search_type == 200) {
					requestId = PushService.PUSH_QUESTION_ANSWER;
					pushCount = PushService.getCacheCountById(requestId) + 1;
					PushService.setCacheCountById(requestId, pushCount);

					String className = "";
					if (model.result.answers != null && model.result.answers.size() > 0) {
						ClassModel classModel = Utils.getClassModelById(model.result.answers.get(0).subject - 1);
						if (classModel != null) {
							className = classModel.getClassName();
						}
					}
					if (StringUtils.isNullOrEmpty(className)) {
						className = "未知学科";
					}
					alert = String.format(getString(R.string.push_find_answer), pushCount, className);
					// The lone count of 1 is written with the other numeral form; replace changes
					// every "1" in the text.
					if (pushCount == 1) {
						alert = alert.replace("1", "一");
					}
				} else {
					// Any other search type uses its own id and leaves pushCount at 0.
					requestId = PushService.PUSH_QUESTION_NO_ANSWER;
					alert = getString(R.string.push_no_answer);
				}

				bundle.putInt("pushCount", pushCount);
				aIntent.putExtras(bundle);
				// requestId serves as both the PendingIntent request code and the notification id;
				// FLAG_UPDATE_CURRENT makes a repeat push replace the extras, so the tap carries
				// the latest pushCount.
				PendingIntent contentIntent = PendingIntent.getActivity(this, requestId, aIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Notification notification = new NotificationCompat.Builder(this)
						.setContentTitle(getString(R.string.app_name)).setContentText(alert)
						.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher).setTicker(alert)
						.setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(false)
						.setDefaults(Notification.DEFAULT_VIBRATE).build();

				UserInfo userInfo = PrefAppStore.getCurrentUserInfo(HomeActivity.this);
				// The custom sound is added only when the user's setting allows it; otherwise only
				// the default vibration applies.
				if (userInfo != null && userInfo.isQuestion_answer_voice_config()) {
					Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
					notification.sound = uri;
				}
				TopActivityChecker checker = new TopActivityChecker();
				// While the history screen is on top, the notification is withdrawn and, for found
				// answers, the count is reset instead of posted.
				if (checker.isTopActivity(this, "HistoryActivity")) {
					manager.cancel(requestId);
					if (model.result.question.search_type == 200) {
						PushService.setCacheCountById(requestId, 0);
					}
				} else {
					manager.notify(requestId, notification);
				}

				Debug.e("HomeAc", "id : " + requestId);
			}
		}
	}

	/**
	 * Two back presses within 2000 ms finish the screen: a press at 5000 ms toasts, one at 6500 ms
	 * (1500 ms later) finishes, while one at 7600 ms would toast again.
	 */
	public void exitApp(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - priorTime < 2000) {
				finish();
			} else {
				priorTime = currentTime;
				AppUtils.showTextToast(this, "再按一次返回键退出");
			}
		}
	}
	private long priorTime = 0;

	/**
	 * Handles only MSG_CONTACTS, and skips it when the instance is already gone, so a delayed
	 * message after onDestroy starts nothing.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CONTACTS:
					if (_instance != null) {
						Intent intent = new Intent(_instance, LoadContactsService.class);
						startService(intent);
					}
					break;

			}
		}
	};

	/**
	 * Back is always consumed here so the default finish never runs; exitApp decides whether to
	 * leave.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			isDown = true;
			exitApp(event);
		} else {
			isDown = super.onKeyDown(keyCode, event);
		}

		return isDown;
	}

	/**
	 * 通知相关界面更新未读消息(多个通知)
	 */
	public void onCompetionNotify(final int type) {
		if (3030 == type || 3040 == type || 3020 == type || 3010 == type) {
			AnswerEarnScoresActivity activity = AnswerEarnScoresActivity.getInstance();
			if (activity != null) {
				activity.updateUnreadCount(false);
			}
		}
		if (1040 == type) {
			PrefAppStore.setHasHotActivity(HomeActivity.this, true);
			// Only the 1040, 1010/1020 and 4020 refreshes go through runOnUiThread; the score and
			// personal settings updates run on the calling thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OpsActivity opsActivity = OpsActivity.getInstance();
					if (opsActivity != null) {
						opsActivity.getList(false, true, 0L, 1, 1, 1);
					}
					EnterCircleActivity enterCircleActivity = EnterCircleActivity.getInstance();
					if (enterCircleActivity != null) {
						enterCircleActivity.ShowMessagRedTip();
					}
				}
			});
		} else if (1010 == type || 1020 == type) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EnterCircleActivity enterCircleActivity = EnterCircleActivity.getInstance();
					if (enterCircleActivity != null) {
						enterCircleActivity.ShowMessagRedTip();
					}
				}
			});
		} else if (4020 == type) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						InteractionStudyDetailActivity fragView;
						InteractionStudyDetailFragment detailFrg = null;
						InteractionStudyListActivity fragLis;
						InteractionStudyListFragment interactionFrg = null;
						fragView = InteractionStudyDetailActivity.getInstance();
						if (fragView != null) {
							detailFrg = fragView.getInteractionStudyDetailFragment();
						}
						// Refreshes a fragment only when its activity is not finishing and the
						// fragment is still attached; any exception is printed and swallowed.
						if (fragView != null && !fragView.isFinishing() && detailFrg != null && !detailFrg.isDetached()) {
							detailFrg.getDetailRefreshData();
						}
						fragLis = InteractionStudyListActivity.getInstance();
						if (fragLis != null) {
							interactionFrg = fragLis.getInteractionStudyListFragment();
						}
						if (fragLis != null && !fragLis.isFinishing() && interactionFrg != null && !interactionFrg.isDetached()) {
							interactionFrg.getInteractionListRefresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// 个人界面更新未读消息数量
		PersonalSettingActivity accountInfoView = PersonalSettingActivity.getInstance();
		if (accountInfoView != null) {
			accountInfoView.updateUnreadMessageCount(-1);
		}
	}

	/**
	 * Types 3030 and 2030 refresh the store tip on the personal settings and store screens, if
	 * they exist.
	 */
	public void showStoreNotification(int type) {
		if (3030 == type || 2030 == type) {
			PersonalSettingActivity accountInfoView = PersonalSettingActivity.getInstance();
			if (accountInfoView != null) {
				accountInfoView.updateStoreStateTip();
			}
			StoreActivity storeActivity = StoreActivity.getInstance();
			if (storeActivity != null) {
				storeActivity.updateStoreStateTip();
			}
		}
	}

	/**
	 * Opens a circle post marked as coming from a notification and logs the entry with both
	 * analytics agents.
	 */
	private void doReadCircleDetail(String topicId) {
		Intent intent = new Intent(_instance, CircleDetailActivity.class);
		Bundle b = new Bundle();
		b.putString("topic_id", topicId);
		b.putBoolean("fromNotification", true);
		MobclickAgent.onEvent(_instance, "PushEnter_HotPost");
		TCAgent.onEvent(_instance, "PushEnter_HotPost");
		intent.putExtras(b);
		startActivityForPush(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public class GetAudioOrBroadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag keeps checkNewMessagePrompt from hiding the dot even when the server
			// reports nothing new.
			isGetReplayFromTeach = true;
			red_prompt.setVisibility(View.VISIBLE);
		}
	}

	private GetAudioOrBroadReceiver getNewAnswetBC;

	@Override
	public void onClick(View v) {
		// Each button has a repeated-click guard; the camera uses the longer one.
		switch (v.getId()) {
			case R.id.histroy:
				if (!Utils.isFastDoubleClick()) {
					openHistoryActivity();
				}
				break;
			case R.id.camera:
				if (!Utils.isFastDoubleClickLong()) {
					MobclickAgent.onEvent(getInstance(), "Sub_Cam_Open");
					TCAgent.onEvent(getInstance(), "Sub_Cam_Open");
					openCamera();
				}
				break;
			case R.id.knowledge_logo:
				if (!Utils.isFastDoubleClick()) {
					openKnowledgePointActivity();
				}
				break;
			case R.id.me_logo:
				if (!Utils.isFastDoubleClick()) {
					openMeActivity();
				}
				break;
			// Without login the login screen opens with TEACH_STATUS, and onActivityResult opens
			// the learn circle after a successful login.
			case R.id.learn_circle_logo:
				if (!Utils.isFastDoubleClick()) {
					if (PrefAppStore.getUserLogin(_instance)) {
						LearnCircleActivity.jumpToLearnCircleActivity(_instance);
					} else {
						AppUtils.startLoginForResult(_instance, TEACH_STATUS);
					}

				}
				break;
			default:
				break;
		}

	}

	/**
	 * Sends the user through login first, with onActivityResult reopening this screen for
	 * KNOWLEDGE_STATUS.
	 */
	private void openKnowledgePointActivity() {
		if (!PrefAppStore.getUserLogin(_instance)) {
			AppUtils.startLoginForResult(_instance, KNOWLEDGE_STATUS);
		} else {
			Intent intent = new Intent(this, KnowledgePointActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Logs the camera event and opens the camera with the false argument.
	 */
	private void openCamera() {
		MobclickAgent.onEvent(getInstance(), "Sub_Cam_Open");
		TCAgent.onEvent(getInstance(), "Sub_Cam_Open");
		Utils.startCameraWithFront(getInstance(), false);
	}

	private void openHistoryActivity() {
		Intent intent = new Intent(this, HistoryActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Logged-out users go to login with MINE_STATUS; doOpenMeActivity runs at once or from
	 * onActivityResult.
	 */
	private void openMeActivity() {
		if (!PrefAppStore.getUserLogin(_instance)) {
			AppUtils.startLoginForResult(_instance, MINE_STATUS);
		} else {
			doOpenMeActivity();
		}
	}

	private void doOpenMeActivity() {
		Intent intent = new Intent(this, PersonalSettingActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onSuccess(Object data) {
		// Only the learn-circle news count is handled, and it is just logged.
		if (data instanceof LearnCircleNewsCountModel) {
			LearnCircleNewsCountModel model = (LearnCircleNewsCountModel) data;
			Debug.e("", model.result.newTrendCount);
		}
	}

	@Override
	public void onFailed(Object data) {

	}

	/**
	 * One step of a sequential upload chain: the picture at event.index is shrunk with the 2048
	 * and 80 arguments, the new path is written back into the list, and that file is uploaded.
	 */
	private void uploadCirclePics(final int picCount, final UploadCirclePicsEvent event) {
		if (picCount > event.index) {
			String path = event.selectPathes.get(event.index);
			path = Utils.getCircleSmallBitmap(path, 2048, 80);
			event.selectPathes.set(event.index, path);
			upLoadPic(_instance, event.selectPathes.get(event.index), picCount, event);
		}
	}

	/**
	 * Each success adds one URL; with 3 pictures urls grows to "u0," then "u0,u1," then
	 * "u0,u1,u2", and the third success posts. A failure toasts and stops the chain without
	 * posting.
	 */
	private void upLoadPic(final Context context, String path, final int picCount, final UploadCirclePicsEvent event) {
		CircleApi api = new CircleApi(this);
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object data) {
				if (data instanceof BindModel) {
					BindModel bindModel = (BindModel) data;
					// A success without a URL neither advances the index nor posts, so the chain
					// stops there.
					if (bindModel.result != null && bindModel.result.url != null) {
						event.urls += bindModel.result.url;
						event.index++;
						if (event.index == picCount) {
							post2(context, event);
						} else {
							event.urls += ",";
							uploadCirclePics(picCount, event);
						}
					}
				}
			}

			@Override
			public void onFailed(Object data) {
				AppUtils.showTextToast(context, "图片上传失败，请重试");
			}
		});
		api.uploadCircleImages(path, "3");

	}

	/**
	 * Asks the server whether new messages exist and shows or hides the red dot when the answer
	 * arrives; a failed request leaves the dot as it was.
	 */
	public void checkNewMessagePrompt() {
		PAApi api = new PAApi(this);
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object data) {
				if (!(data instanceof NewMsgStatusModel))
					return;
				NewMsgStatusModel result = (NewMsgStatusModel) data;
				// Reads as (non-null result with hasNew) || isGetReplayFromTeach, so the broadcast
				// flag alone keeps the dot visible.
				if (result != null && result.result != null && result.result.hasNew || isGetReplayFromTeach) {
					red_prompt.setVisibility(View.VISIBLE);
				} else {
					red_prompt.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void onFailed(Object data) {

			}
		});
		api.getNewMessageStatus();
	}

	/**
	 * Creates the post from the event's content and comma-joined URLs, sending "1" and the sync
	 * flag as 1 or 0; success toasts and posts CirclePostSuccessEvent.
	 */
	private void post2(final Context context, UploadCirclePicsEvent event) {
		CircleApi api = new CircleApi(this);
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object data) {
				AppUtils.showTextToast(context, "发帖成功");
				CirclePostSuccessEvent event = new CirclePostSuccessEvent();
				// 发帖成功，发出通知
				EventBus.getDefault().post(event);
			}

			@Override
			public void onFailed(Object data) {
				if (data instanceof CreatePostModel) {
					CreatePostModel createPostModel = (CreatePostModel) data;
					// Status 1 gets a fixed toast that the post needs an image; any other status
					// shows the server's message.
					if (createPostModel.status == 1) {
						AppUtils.showTextToast(context, "萌图秀发帖必须有图片哦~");
					} else {
						AppUtils.showTextToast(context, createPostModel.msg);
					}
				}
			}
		});
		api.doPost2(event.content, "1", event.urls, (event.isSyncCheck ? 1 : 0) + "");

	}

	/**
	 * Resets the chain state and uploads pictures when there are any; an empty list posts at once,
	 * and a null list posts the event's existing urls without resetting them.
	 */
	public void onEventMainThread(UploadCirclePicsEvent event) {
		List<String> list = event.selectPathes;
		if (list != null) {
			int picCount = list.size();
			event.index = 0;
			event.urls = "";
			if (picCount > 0) {
				uploadCirclePics(picCount, event);
			} else {
				post2(_instance, event);
			}
		} else {
			post2(_instance, event);
		}

	}
}
