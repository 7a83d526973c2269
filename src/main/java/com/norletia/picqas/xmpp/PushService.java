/*
 * Runs as a started background service that takes intents one at a time on the base class's
 * handler thread. For most actions it connects, reconnects or disconnects an XMPPManager. For
 * NOTIFICATION_COMMAND it turns a numeric type plus a JSON body into a system notification whose
 * tap opens HomeActivity with extras. Some kinds merge into one notification per fixed id, with a
 * running count kept in the "service" shared preferences under push_count_<id>; other kinds take a
 * new id from incId. Static state (counter, preferences, notification manager, ops id list) is set
 * in onCreate, and before that the static helpers work only in memory or do nothing.
 */
package com.norletia.picqas.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norletia.picqas.HomeActivity;
import com.norletia.picqas.MessageListActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.api.ApiCaller;
import com.norletia.picqas.data.AnswerData;
import com.norletia.picqas.data.ProblemData;
import com.norletia.picqas.data.UnreadData;
import com.norletia.picqas.model.ClassModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.norletia.util.TopActivityChecker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

public class PushService extends BasePushService {

	private static final String Tag = PushService.class.getName();
	
	public static final String SERVICE_THREAD_NAME = "com.liveaa.education.xmppPushService";
	
	/**
	 * mBuilder and notification are scratch fields that every show method overwrites; nothing in
	 * them carries over from one push to the next.
	 */
	private NotificationCompat.Builder mBuilder;
	
	private XMPPManager mXMPPManager;
	private SmackAndroid mSmackAndroid;
	
	/**
	 * Application context, used for string lookups, preferences and starting activities outside
	 * any activity.
	 */
	private Context mContext;

	/**
	 * Process-wide counter behind incId. onCreate replaces the initial 1 with the stored
	 * intent_index value, or 0 when the key is absent, and onDestroy writes it back.
	 */
	private static int id = 1;
	/**
	 * Ids of ops notifications, kept so cancelNotifications(PUSH_HOT_ACTIVITY) can remove them
	 * together. A new empty list is made in every onCreate, so ids recorded by an earlier instance
	 * are no longer reachable, and a repeated url adds its hash again.
	 */
	private static ArrayList<Integer> mNotifyIdsListForOps = null;
	
	private static PowerManager mPowerManager;
	/**
	 * Static, so the single lock made in the first onCreate is shared by later instances in the
	 * same process; it is held only around notification commands.
	 */
	private static PowerManager.WakeLock mWakeLock;

	/**
	 * Static so the static cancelNotifications can reach it; it stays null until the first
	 * onCreate.
	 */
	private static NotificationManager mNM;
	private Notification notification = null;
	
	private static SharedPreferences.Editor editor;
	/**
	 * Both point at the private "service" file: intent_index holds the id counter and
	 * push_count_<id> the per-kind counts. editor is reassigned by every writer, so it only holds
	 * whichever edit was started last.
	 */
	private static SharedPreferences preferences;

	//各推送的ID
	public static final int NETWORK_ERROR_ID =10080;
	
	/**
	 * Each PUSH_* value is used both as a notification id and as the key of a stored count, e.g.
	 * PUSH_ENTER_REPLY reads and writes push_count_10070.
	 */
	public static final int PUSH_QUESTION_ANSWER = 10010;
	public static final int PUSH_QUESTION_NO_ANSWER = 10011;
	
	public static final int PUSH_AUDIO_ANSWER = 10020;
	/**
	 * The two teacher constants are bases: showAudioNotification adds teacher.hashCode() to them,
	 * so each teacher gets a separate notification and count.
	 */
	public static final int PUSH_AUDIO_TEACHER_ANSWER = 10021;
	
	public static final int PUSH_BOARD_ANSWER = 10022;
	public static final int PUSH_BOARD_TEACHER_ANSWER = 10023;
	
	public static final int PUSH_NEW_VERSION = 10030;
	public static final int PUSH_MY_ANSWER = 10040;
	public static final int PUSH_MY_ASK= 10041;
	public static final int PUSH_HOT_ACTIVITY= 10050;
	public static final int PUSH_HOT_POST= 10051;
	public static final int PUSH_CHAT_MSG= 10060;
	public static final int PUSH_CHAT_USER= 10061;
	public static final int PUSH_ENTER_REPLY= 10070;
	public static final int PUSH_SEMINAR_MSG= 10062;
	
	public PushService() {
		super("XMPP");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; returning null refuses any bind request.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Debug.d(Tag, "onCreate");
		mContext = getApplicationContext();
		
		if (mContext != null) {
			// Restores the incId counter; on a fresh install it reads 0, so the first incId call
			// returns 1.
			preferences = mContext.getSharedPreferences("service", Context.MODE_PRIVATE);
			if (preferences != null) {
				id = preferences.getInt("intent_index", 0);
			}
		}
		
		// Smack is initialised for this context here, and the handle is released in onDestroy.
		mSmackAndroid = SmackAndroid.init(this);
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// The null check keeps the one static lock rather than making a new one on each onCreate.
		if (mWakeLock == null) {
			mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushService WakeLock");
		}
		// Set again on each onCreate, but it is the same system service every time.
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotifyIdsListForOps = new ArrayList<Integer>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug.e(Tag, "onDestroy");
		// Saves the counter so the next onCreate resumes from it; incId only puts the value on an
		// editor and leaves the commit to this method.
		if (preferences != null) {
			editor = preferences.edit();
		}
		if (editor != null) {
			editor.putInt("intent_index", id);
			editor.commit();
		}
		
		// Clearing the reference makes the next onHandleIntent fetch XMPPManager.getInstance
		// again.
		if (mXMPPManager != null) {
			mXMPPManager = null;
		}
		if (mSmackAndroid != null) {
			mSmackAndroid.onDestroy();
		}
		// Sends a START_SERVICE intent as soon as the service is destroyed. This includes the
		// destroy that follows STOP_SERVICE's stopSelf, so the service asks to run again in every
		// case.
		startSelf();
	}
	
	private void startSelf() {
		// The explicit class target plus the START_SERVICE action send onHandleIntent into its
		// connect branch. Any action it does not list ends in IllegalStateException.
		Intent intent = new Intent(getApplicationContext(), PushService.class);
		//由于这里使用的非常规startService方法启动服务，因此必须指定action。
		intent.setAction("com.liveaa.education.xmpp.START_SERVICE");
		getApplicationContext().startService(intent);
	}
	
	@Override
	public void onHandleIntent(Intent intent) {
		// Fetched on the first intent and again after onDestroy has cleared it; this happens
		// before the null-intent return, so even that case leaves a manager in place.
		if (mXMPPManager == null) {
			mXMPPManager = XMPPManager.getInstance(PushService.this);
		}
		
		if (intent == null) {
			return;
		}
		// Handling must happen on the thread whose id is held in mHandlerThreadId. A call from any
		// other thread throws IllegalThreadStateException before any action runs.
		if (Thread.currentThread().getId() != mHandlerThreadId) {
			throw new IllegalThreadStateException();
		}

		String action = "";
		if (intent != null) {
			action = intent.getAction();
		}
		Debug.d(Tag, "onHandleIntent: " + action);
		
		// Each branch that does not return early falls through to the reconnect check at the end
		// of the method.
		if ("com.liveaa.education.xmpp.START_SERVICE".equals(action)) {
			if (mXMPPManager != null) {
				mXMPPManager.connect();
			}
		} else if ("com.liveaa.education.xmpp.RESTART_SERVICE".equals(action)) {
			// Disconnecting first forces a fresh session instead of keeping an existing one.
			if (mXMPPManager != null) {
				mXMPPManager.disconnect();
				mXMPPManager.connect();
			}
		} else if ("com.liveaa.education.xmpp.STOP_SERVICE".equals(action)) {
			if (mXMPPManager != null) {
				mXMPPManager.disconnect();
				stopSelf();
			}
		} else if ("com.liveaa.education.xmpp.SET_STATUS".equals(action)) {
			if (!isRunning()) {
				return;
			}
		} else if ("com.liveaa.education.xmpp.REQUEST_TRANSPORT_STATUS".equals(action)) {
			if (mXMPPManager != null) {
				mXMPPManager.getHandleTransportStatus().sendStatus();
			}
		} else if ("com.liveaa.education.xmpp.SEND_AS_MESSAGE".equals(action)
				|| "com.liveaa.education.xmpp.SEND_AS_IQ".equals(action)) {
			if (!isRunning()) {
				return;
			}
		} else if ("com.liveaa.education.xmpp.NETWORK_STATUS_CHANGED".equals(action)) {
			if (mXMPPManager != null) {
				// The update is skipped only when the service is not running but still connected.
				// Otherwise both boolean extras, false when absent, go to the manager.
				if (!isRunning() && mXMPPManager.isConnected()) {
					return;
				}
				boolean networkConnected = intent.getBooleanExtra(
						"com.liveaa.education.xmpp.EXTRANETWORK_CONNECTED", false);
				boolean typeChanged = intent.getBooleanExtra(
						"com.liveaa.education.xmpp.EXTRANETWORK_TYPE_CHANGED", false);
				mXMPPManager.newConnecitivytInformation(networkConnected, typeChanged);
			}
		} else if ("com.liveaa.education.xmpp.UNLOCK_SCREEN".equals(action)) {
			// Screen unlock and package restart act the same way: they reconnect only while
			// running and disconnected.
			if (!isRunning()) {
				return;
			}
			if (mXMPPManager != null && !mXMPPManager.isConnected()) {
				mXMPPManager.connect();
			}
		} else if ("com.liveaa.education.xmpp.PACKAGE_RESTARTED".equals(action)) {
			if (!isRunning()) {
				return;
			}
			if (mXMPPManager != null && !mXMPPManager.isConnected()) {
				mXMPPManager.connect();
			}
		} else if ("com.liveaa.education.xmpp.NOTIFICATION_COMMAND".equals(action)) {
			// The partial wake lock keeps the CPU awake while a notification is built. It is taken
			// here and released after the switch.
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
			// A missing type gives -1, which no case matches, so nothing is shown. Every show
			// method except showQuestionNotification checks TextUtils.isEmpty(body) before it
			// parses.
			int type = intent.getIntExtra("type", -1);
			String body = intent.getStringExtra("body");
			
			// Several codes share one method, and that method then branches on type again: 1010
			// and 1020 for replies, 3010 through 3040 for competition, 1040 and 2040 for ops.
			switch (type) {
			// 各种答案推送
			case 10: 
				//收到问题答案后，问答模块积极刷新列表
				showQuestionNotification(body, type);
				break;
			case 30: 
				showAudioNotification(body, type);
				break;
			case 1010:
			case 1020:
				showEnterReplyNotification(body, type);
				break;
			case 1030: 
				showStoreNotification(body, type);
				break;
			case 1040:
			case 2040: 
				showOpsNotification(body, type);
				break;
			case 1050:  
				showHotTopicNotification(body, type);
				break;
				// 新版本推送
			case 1060:  
				showNewVerisonNotification(body, type);
				break;
			case 1070:
				showSeminarNotification(body, type);
				break;
			case 2010: 
			case 2020: 
			case 2030: 
				showInvatationNotification(body, type);
				break;
				
			case 3010: 
			case 3020:
			case 3030:
			case 3040: 
				showCompetionNotification(body, type);
				break;
			case 4020:
				showChatNotification(body, type);
				break;
			default:
				break;
			}
			
			if (mWakeLock != null) {
				mWakeLock.release();
			}
			
		} else {
			throw new IllegalStateException("Unkown intent action: " + action);
		}
		// Reached after any branch that did not return, NOTIFICATION_COMMAND included: while
		// isRunning() holds, a dropped connection is opened again.
		if (isRunning()) {
			if (mXMPPManager != null && !mXMPPManager.isConnected()) {
				mXMPPManager.connect();
			}
		}
	}
	
	/**
	 * Only PUSH_HOT_ACTIVITY has an effect: it cancels every ops id recorded since the last
	 * onCreate. The list is not emptied, so a later call cancels the same ids again. Before
	 * onCreate the list is null and nothing happens.
	 */
	public static void cancelNotifications(int type) {
		if (type == PUSH_HOT_ACTIVITY && mNotifyIdsListForOps != null) {
			for (int i : mNotifyIdsListForOps) {
				mNM.cancel(i);
			}
		}
	}

	 /**
	  * Shows the update notification in a custom layout. The id and request code are both
	  * PUSH_NEW_VERSION, so a newer update push replaces the older one. An absent or empty content
	  * field falls back to a built-in message.
	  */
	 private void showNewVerisonNotification(String body, int type) {
		 
		 	try {
		 		if (!TextUtils.isEmpty(body)) {
					String message = "";
					JSONObject jsonObject = new JSONObject(body);
					if (jsonObject.has("content")) {
						message = jsonObject.getString("content");
					}
					
					Intent i = new Intent(getApplicationContext(), HomeActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already at the top of its
					// task. That activity gets the extras through onNewIntent instead of being
					// created again.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					Bundle bundle = new Bundle();
					bundle.putString("type", "pushUpdate");
					i.putExtras(bundle);
					// FLAG_ONE_SHOT lets this PendingIntent fire only once.
					PendingIntent pi = PendingIntent.getActivity(this, PUSH_NEW_VERSION, i, PendingIntent.FLAG_ONE_SHOT);
					
					String ticker = getString(R.string.push_new_version);
					String update = getString(R.string.push_update_version);
					if (StringUtils.isNullOrEmpty(message)) {
						message = "新版本大幅优化了拍题流程>>";
					}

					RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
					mRemoteViews.setImageViewResource(R.id.update_icon, R.drawable.ic_update);
					mRemoteViews.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
					mRemoteViews.setTextViewText(R.id.title, ticker);
					mRemoteViews.setTextViewText(R.id.update, update);
					mRemoteViews.setTextViewText(R.id.message, message);
					
					mBuilder = new NotificationCompat.Builder(this)
									.setContent(mRemoteViews)
									.setContentIntent(pi)
									.setTicker(ticker)
									.setSmallIcon(R.drawable.ic_launcher)
									.setWhen(System.currentTimeMillis())
									.setAutoCancel(true)
									.setOngoing(Boolean.FALSE)
									.setDefaults(Notification.DEFAULT_VIBRATE);
					notification = mBuilder.build();
					mNM.notify(PUSH_NEW_VERSION, notification);
		 		}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Shows a hot-topic notification in the two-line layout with the current time. ct is the
	 * title, content is the text and ticker, and td goes to HomeActivity as topicId.
	 */
	private void showHotTopicNotification(String body, int type) {
		try {
			if (!TextUtils.isEmpty(body)) {
				String topicId = "";
				String cover = "";
				String description = "";
				JSONObject jsonObject = new JSONObject(body);
				if (jsonObject.has("td")) {
					topicId = jsonObject.getString("td");
				}
				if (jsonObject.has("ct")) {
					cover = jsonObject.getString("ct");
				}
				if (jsonObject.has("content")) {
					description = jsonObject.getString("content");
				}
				
				Debug.e("topicId_push", topicId);				
				Intent i = new Intent(getApplicationContext(), HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				Bundle bundle = new Bundle();
				bundle.putString("type", "hottopic");
				bundle.putString("topicId", topicId);
				i.putExtras(bundle);
				
				// Each hot-topic push gets its own request code, reused as the notification id, so
				// pushes never replace each other.
				int notifyId = PushService.incId();
				PendingIntent pi = PendingIntent.getActivity(this, notifyId, i, PendingIntent.FLAG_ONE_SHOT);
				
				// Formatted in the device's default time zone, e.g. 14:05.
				String time = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));				
				RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_more_msg);
				mRemoteViews.setImageViewResource(R.id.secondary_icon, R.drawable.ic_launcher);
				mRemoteViews.setImageViewResource(R.id.icon, R.drawable.ic_push_circle);
				mRemoteViews.setTextViewText(R.id.title, cover);
				mRemoteViews.setTextViewText(R.id.time, time);
				mRemoteViews.setTextViewText(R.id.message, description); 
				
				mBuilder = new NotificationCompat.Builder(this)
								.setContent(mRemoteViews)
								.setContentIntent(pi)
								.setTicker(description)
								.setWhen(System.currentTimeMillis())
								.setSmallIcon(R.drawable.ic_launcher)
								.setAutoCancel(true)
								.setOngoing(Boolean.FALSE)
								.setDefaults(Notification.DEFAULT_VIBRATE);
				notification = mBuilder.build();
				mNM.notify(notifyId, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a system-message notification through the deprecated Notification constructor and
	 * setLatestEventInfo, with ct as its text. The fixed id 200 and request code 1100 mean each
	 * invitation replaces the one before.
	 */
	private void showInvatationNotification(String body, int type) {
		try {
			if (!TextUtils.isEmpty(body)) {
				String cover = "";
				JSONObject jsonObject = new JSONObject(body);

				// A failure while reading ct is swallowed, so the notification still appears, with
				// empty text.
				try {
					if (jsonObject.has("ct")) {
						cover = jsonObject.getString("ct");
					}
				} catch (Exception e) {
				}

				Intent i = new Intent(getApplicationContext(), HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				Bundle bundle = new Bundle();
				bundle.putString("type", "openGG");
				i.putExtras(bundle);

				// With flags 0, a PendingIntent that already exists for request code 1100 is
				// reused. Its extras are the same on every call here.
				PendingIntent pi = PendingIntent.getActivity(this, 1100, i, 0);

				notification = new Notification(R.drawable.ic_launcher, "您有一条系统消息",
						System.currentTimeMillis());
				notification.number = 1;
				// The assignment replaces any flags already set instead of adding to them, which
				// leaves only auto-cancel.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_VIBRATE;

				notification.setLatestEventInfo(this, "示例应用", cover, pi);
				mNM.notify(200, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts no notification. When no HomeActivity instance is alive it launches one in a new task
	 * to search the question; otherwise it asks ApiCaller to refresh the question list. image_id
	 * is required: without it getString throws and the catch ends the call.
	 */
	private void showQuestionNotification(String body, int type) {
		Debug.e("push到", "push到");
		try {
			JSONObject jsonObject = new JSONObject(body);

			HomeActivity homeActivity = HomeActivity.getInstance();
			
			// Single quotes are removed, e.g. 'abc' becomes abc.
			String imageId = jsonObject.getString("image_id").replaceAll("'", "");

			if (homeActivity == null) {
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				// NEW_TASK is required when an activity is started from a non-activity context
				// such as this service.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("type", "search_question");
				intent.putExtra("image_id", imageId);
				getApplicationContext().startActivity(intent);
			} else {
				ApiCaller.getQuestions(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles an audio or board answer. It updates the cached problem and answer data, builds a
	 * notification that carries a count, and broadcasts BROADCAST_GET_AUDIO_OR_BROAD. It always
	 * refreshes the questions at the end, even when parsing failed.
	 */
	@SuppressWarnings("deprecation")
	private void showAudioNotification(String body, int type) {
		try {
			if (!TextUtils.isEmpty(body)) {
				
				String message = "";
				String imageId = "";
				String qid = "";
				String teacher = "";
				String audioType = "";
				String teacherName = "";
				JSONObject jsonObject = new JSONObject(body);
				if (jsonObject.has("image_id")) {
					imageId = jsonObject.getString("image_id");
				}
				if (jsonObject.has("qid")) {
					qid = jsonObject.getString("qid");
				}
				if (jsonObject.has("teacher")) {
					teacher = jsonObject.getString("teacher");
				}
				
				//subjectId
				if (jsonObject.has("subjectId")) {
					// Passed to Utils.getClassModelById minus one, so subjectId 3 looks up 2. Zero
					// or below gives a fixed unknown-subject text, and an absent key leaves
					// teacherName empty.
					int subjectId = jsonObject.getInt("subjectId");
					if (subjectId > 0) {					
						ClassModel mClassModel = Utils.getClassModelById(subjectId - 1);
						if (mClassModel != null) {
							teacherName = mClassModel.getClassName();
						}
					} else {
						teacherName = "未知学科";
					}
				}
				
				if (jsonObject.has("audioType")) {
					audioType = jsonObject.getString("audioType");
				}

				// 更新列表数据和细节页数据
				ProblemData.updateNewAudioComes(this, imageId, qid, !TextUtils.isEmpty(audioType) ? Integer.parseInt(audioType) : -1);
				// The index is recorded as the cached unread position. The detail-page status is
				// set to 2 only when the index is not -1.
				int index = AnswerData.getIndexByQuestionId(this, imageId, qid);
				
				// 记录缓存是更新的item index
				UnreadData.updateCacheIndex(this, imageId, index);
				
				if (index != -1) {
					// 细节页面刷新
					AnswerData.updateAudioStatus(this, imageId, index, 2);
				}

				// audioType "2" picks the board texts and anything else, including empty, the
				// audio texts; each then splits on whether a teacher is named. Example: teacher
				// "a" has hashCode 97, so a board answer gets id 10023 + 97 = 10120, and int
				// addition wraps on overflow.
				int pushId = 0;
				int audioId = teacher.hashCode();
				boolean isTeacher = StringUtils.isNotEmpty(teacher);
				if (audioType.equals("2")) {
					if (isTeacher) {
						pushId = PUSH_BOARD_TEACHER_ANSWER + audioId;
						message = mContext.getString(R.string.push_teacher_find_board);
					} else {
						pushId = PUSH_BOARD_ANSWER;
						message = mContext.getString(R.string.push_find_board);
					}
				} else {
					if (isTeacher) {
						pushId = PUSH_AUDIO_TEACHER_ANSWER + audioId;
						message = mContext.getString(R.string.push_teacher_find_audio);
					} else {
						pushId = PUSH_AUDIO_ANSWER;
						message = mContext.getString(R.string.push_find_audio);
					}
				}
				
				// The count is stored per id and grows with each push, so the second push under
				// the same id shows 2.
				int count = getCacheCountById(pushId);
				count += 1;
				setCacheCountById(pushId, count);
				String ticker = "";
				// Teacher formats take the teacher, then the count and subject; the other formats
				// take only the count and subject.
				if (isTeacher) {
					ticker = String.format(message, teacher, count, teacherName);
				} else {
					ticker = String.format(message, count, teacherName);
				}
				if (count == 1) {
					// String.replace swaps every '1' character in the formatted text for a fixed
					// character, not only the count.
					ticker = ticker.replace("1", "一");
				}
			
				Intent mIntent = new Intent();
				mIntent.setAction(HomeActivity.BROADCAST_GET_AUDIO_OR_BROAD);
				PushService.this.sendBroadcast(mIntent);
				
				Intent i = new Intent(getApplicationContext(), HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				Bundle bundle = new Bundle();
				bundle.putString("type", "showNewAudio");
				bundle.putString("image_id", imageId);
				bundle.putString("qid", qid);
				bundle.putString("audioType", audioType);
				bundle.putInt("notifyId", pushId);
				bundle.putInt("pushCount", count);
				i.putExtras(bundle);
				// FLAG_UPDATE_CURRENT with request code pushId refreshes the extras of an existing
				// PendingIntent, so a tap always carries the latest count, qid and audioType.
				PendingIntent pi = PendingIntent.getActivity(this, pushId, i, PendingIntent.FLAG_UPDATE_CURRENT);
				
				mBuilder = new NotificationCompat.Builder(this)
									.setContentTitle(getString(R.string.app_name))
									.setContentText(ticker)
									.setContentIntent(pi)
									.setSmallIcon(R.drawable.ic_launcher)
									.setTicker(ticker)
									.setWhen(System.currentTimeMillis())
									.setAutoCancel(true)
									.setOngoing(Boolean.FALSE)
									.setDefaults(Notification.DEFAULT_VIBRATE);
				notification = mBuilder.build();
				
				mNM.notify(pushId, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ApiCaller.getQuestions(this);
	}
	
	/**
	 * Handles ops pushes 1040 and 2040. It tells HomeActivity first and raises the
	 * PUSH_HOT_ACTIVITY count, which the notification text does not use. Title, text and image url
	 * come from ct, content and url.
	 */
	private void showOpsNotification(String body, int type) {
		try {
			if (!TextUtils.isEmpty(body)) {
				HomeActivity homeActivity = HomeActivity.getInstance();
				if (homeActivity != null) {
					homeActivity.onCompetionNotify(type);
				}
				
				int count = getCacheCountById(PUSH_HOT_ACTIVITY);
				count+=1;
				setCacheCountById(PUSH_HOT_ACTIVITY, count);
				String cover = "";
				String description = "";
				String jumbotron = "";
				JSONObject jsonObject = new JSONObject(body);
				// If a read fails, the fields already read are kept and description is blanked;
				// the fallback below then fills it in.
				try {				
					if (jsonObject.has("ct")) {
						cover = jsonObject.getString("ct");
					}
					if (jsonObject.has("content")) {
						description = jsonObject.getString("content");
					}
					if (jsonObject.has("url")) {
						jumbotron = jsonObject.getString("url");
					}
				} catch (Exception e) {
					description = "";
				}

				Intent i = new Intent(getApplicationContext(), HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				Bundle bundle = new Bundle();
				bundle.putString("type", "openGG");
				bundle.putString("imageUrl", jumbotron);
				bundle.putString("title", cover);
				i.putExtras(bundle);
				
				// The url's hash is both the request code and the notification id, so pushes with
				// the same url replace each other, and an empty url gives 0. The id is recorded
				// for cancelNotifications, and with flags 0 a repeated hash keeps its first
				// PendingIntent's extras.
				int requestCode = jumbotron.hashCode();
				mNotifyIdsListForOps.add(requestCode);
				PendingIntent pi = PendingIntent.getActivity(this, requestCode, i, 0);
				
				// A missing cover or description is replaced with a built-in placeholder text.
				if (!StringUtils.isNotEmpty(cover)) {
					cover = "热门活动标题";
				}
				if (!StringUtils.isNotEmpty(description)) {
					description = "热门活动好热啊热门活动好热啊热门活动好热啊热门活动好热啊热门活动好热啊热门活动好热啊热门活动好热啊热门活动好热啊";
				}
				
				String time = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
				RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_more_msg);
				mRemoteViews.setImageViewResource(R.id.secondary_icon, R.drawable.ic_launcher);
				mRemoteViews.setImageViewResource(R.id.icon, R.drawable.ic_push_circle);
				mRemoteViews.setTextViewText(R.id.title, cover);
				mRemoteViews.setTextViewText(R.id.time, time);
				mRemoteViews.setTextViewText(R.id.message, description); 
				
				mBuilder = new NotificationCompat.Builder(this)
									.setContent(mRemoteViews)
									.setContentIntent(pi)
									.setWhen(System.currentTimeMillis())
									.setTicker(description)
									.setSmallIcon(R.drawable.ic_launcher)	
									.setAutoCancel(true)
									.setOngoing(Boolean.FALSE)
									.setDefaults(Notification.DEFAULT_VIBRATE);
				notification = mBuilder.build();
				mNM.notify(requestCode, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles competition pushes 3010 through 3040. It posts a notification, may withdraw it at
	 * once if the matching message list is on screen, and always informs HomeActivity last.
	 */
	@SuppressWarnings("deprecation")
	private void showCompetionNotification(String body, int type) {
			try {
				if (!TextUtils.isEmpty(body)) {
					
					String userId = "";
					String topicId = "";
					
					String message = "";
					
					JSONObject jsonObject = new JSONObject(body);
					if (jsonObject.has("ud")) {
						userId = jsonObject.getString("ud");
					}

					if (jsonObject.has("td")) {
						topicId = jsonObject.getString("td");
					}
					if (jsonObject.has("ct")) {
						message = jsonObject.getString("ct");
					}
					
					Debug.e("PushService", ("topicId_push is " + topicId + " , userId_push is" + userId));
					Intent i = new Intent(getApplicationContext(), HomeActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					int pushType = 0;
					
					Bundle bundle = new Bundle();
					bundle.putString("type", "competion");
					bundle.putString("userid", userId);
					bundle.putString("topicId", topicId);
					bundle.putInt("pushType", type);
					i.putExtras(bundle);

					PendingIntent pi = null;	
					
					int notificationId;
					int icon;
					String ticker = "";
					// 3040 (answers) and 3010 (asks) each merge into one notification, counted
					// under PUSH_MY_ANSWER or PUSH_MY_ASK, with pushType 2 or 1. 3020 and 3030 get
					// a new incId id and a one-shot intent, use ct as text, and keep pushType 0.
					if (type == 3040 || type == 3010) {
						String contentTitle;
						if (type == 3040) {
							contentTitle = mContext.getString(R.string.push_my_answer_tip);
							icon = R.drawable.ic_push_answer;
							pushType = 2;
							notificationId = PUSH_MY_ANSWER;
						} else {
							contentTitle = mContext.getString(R.string.push_my_ask_tip);
							icon = R.drawable.ic_push_ask;
							pushType = 1;
							notificationId = PUSH_MY_ASK;
						}
						
						int count = getCacheCountById(notificationId);
						count += 1;
						setCacheCountById(notificationId, count);
						ticker = String.format(contentTitle, count);
				
						// Only the answer kind rewrites the '1' characters on the first push.
						if (type == 3040 && count == 1) {
							ticker = ticker.replace("1", "一");
						}
						
						pi = PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
					} else {
						notificationId = incId();
						icon = 0;
						ticker = message;
						pi = PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_ONE_SHOT);
					}
					
					mBuilder = new NotificationCompat.Builder(this)
										.setSmallIcon(R.drawable.ic_launcher)
										.setContentText(ticker)
										.setWhen(System.currentTimeMillis())
										.setTicker(ticker)
										.setContentIntent(pi)
										.setContentTitle(getString(R.string.app_name));
					
					// The merged kinds use a large per-kind icon and switch to the small push
					// logo.
					if (type == 3040 || type == 3010) {
						mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), icon))
										.setSmallIcon(R.drawable.ic_push_logo_small)
										;
					}
					
					notification = mBuilder.build();
					// Replaces the flags the builder produced with auto-cancel alone, and adds
					// vibration to the builder's defaults.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					mNM.notify(notificationId, notification);
					
					// When MessageListActivity is on top and its section equals pushType, the
					// notification is cancelled at once and its count reset to 0, so the next push
					// counts from 1.
					if ((new TopActivityChecker().isTopActivity(this, "MessageListActivity"))) {	
						if (MessageListActivity.section == pushType) {
							mNM.cancel(notificationId);	
							setCacheCountById(notificationId, 0);
						}
					}
					
					HomeActivity homeActivity = HomeActivity.getInstance();
					if (homeActivity != null) {
						homeActivity.onCompetionNotify(type);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
				
	}
	
	/**
	 * Handles reply pushes. HomeActivity is told for both 1010 and 1020, but only 1010 builds a
	 * notification. Replies merge under the fixed id PUSH_ENTER_REPLY with a stored count.
	 */
	private void showEnterReplyNotification(String body, int type) {
		
		try {
			if (!TextUtils.isEmpty(body)) {
				HomeActivity homeActivity = HomeActivity.getInstance();
				if (homeActivity != null) {
					homeActivity.onCompetionNotify(type);
				}
				
				if (1020 != type) {
					String userId = "";
					String topicId = "";				
					String message = "";
					
					JSONObject jsonObject = new JSONObject(body);
					if (jsonObject.has("ud")) {
						userId = jsonObject.getString("ud");
					}

					if (jsonObject.has("td")) {
						topicId = jsonObject.getString("td");
					}
					if (jsonObject.has("ct")) {
						message = jsonObject.getString("ct");
					}
					
					Debug.e("topicId_push", topicId);
					Debug.e("userId_push", userId);
										
					Intent i = new Intent(getApplicationContext(), HomeActivity.class);
					// NO_HISTORY, unlike the other pushes here, keeps the HomeActivity started by
					// this tap out of the back stack once the user leaves it.
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					
					Bundle bundle = new Bundle();
					bundle.putString("type", "pushEnterReply");
					bundle.putString("topicId", topicId);
					bundle.putInt("pushType", type);
					Debug.e(Tag, "type is competion");
			
					String ticker = getString(R.string.push_guangguang);
					int count = getCacheCountById(PUSH_ENTER_REPLY);
					count+=1;
					setCacheCountById(PUSH_ENTER_REPLY, count);
					boolean isOneReply = true;
					
					// The first reply shows the pushed ct text. From the second on, both text and
					// title switch to count formats, e.g. a count of 3 fills both with 3, and
					// isOneReply tells HomeActivity which case applied.
					if (count > 1) {
						message = String.format(mContext.getString(R.string.push_guangguang_tip), count);
						ticker = String.format((ticker + getString(R.string.push_guangguang_tail)), count);
						isOneReply = false;
					} 
					bundle.putBoolean("isOneReply", isOneReply);
					i.putExtras(bundle);
					
					PendingIntent pi = PendingIntent.getActivity(this, PUSH_ENTER_REPLY, i, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder = new NotificationCompat.Builder(this)
											.setContentTitle(ticker)
											.setContentText(message)
											.setContentIntent(pi)
											.setSmallIcon(R.drawable.ic_push_logo_small)
											.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_push_circle))
											.setWhen(System.currentTimeMillis())
											.setTicker(message)
											.setAutoCancel(true)
											.setOngoing(Boolean.FALSE)
											.setDefaults(Notification.DEFAULT_VIBRATE);
					notification = mBuilder.build();
					mNM.notify(PUSH_ENTER_REPLY, notification);
										
					if ((new TopActivityChecker().isTopActivity(this, "MessageListActivity"))) {					
						// Section 3 is the reply view; while it is visible the notification is
						// withdrawn and the count reset.
						if (MessageListActivity.section == 3) {
							mNM.cancel(PUSH_ENTER_REPLY);	
							setCacheCountById(PUSH_ENTER_REPLY, 0);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
				
		}
	}
	
	/**
	 * Reads the seminar push, then downloads the banner at url off the main thread before showing
	 * anything; otherId stays empty. The final values are copied so the anonymous task can capture
	 * them.
	 */
	private void showSeminarNotification(String body, int type) {
		try {
			if (!TextUtils.isEmpty(body)) {				

				String specialId = "";
				String otherId = "";
				String description = "";
				String title = "";
				String imgUrl = "";

				JSONObject jsonObject = new JSONObject(body);
				if (jsonObject.has("td")) {
					specialId = jsonObject.getString("td");
				}
				if (jsonObject.has("content")) {
					description = jsonObject.getString("content");
				}
				if (jsonObject.has("ct")) {
					title = jsonObject.getString("ct");
				}
				if (jsonObject.has("url")) {
					imgUrl = jsonObject.getString("url");
				}

				final String specialIdFinal = specialId;
				final String otherIdfinal = otherId;
				final String descriptionfinal = description;
				final String titlefinal = title;
				final String imgUrlfinal = imgUrl;
				final int typefinal = type;
				
				// doInBackground runs on AsyncTask's worker thread, and onPostExecute runs on the
				// main thread, so the notification is posted from there.
				AsyncTask<String, Void, Bitmap> getPicTask = new AsyncTask<String, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(String... params) {
						Bitmap result = null;
						HttpURLConnection connection = null;
						try {
							URL url = new URL(params[0]);
							connection = (HttpURLConnection) url.openConnection();
							// Connects with a 6 second timeout. A non-200 response, a bad or empty
							// url, or an I/O error leaves result null, and the notification then
							// falls back to a built-in icon.
							connection.setConnectTimeout(6000);
							connection.setDoInput(true);
							connection.setUseCaches(false);
							connection.connect();
							int code = connection.getResponseCode();
							if (code == HttpURLConnection.HTTP_OK) {
								InputStream in = connection.getInputStream();
								try {
									result = BitmapFactory.decodeStream(in);
								} finally {
									in.close();
								}
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (connection != null) {
								connection.disconnect();
							}
						}
						return result;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						showSeminarPicNotification(specialIdFinal, otherIdfinal,
								descriptionfinal, titlefinal, imgUrlfinal,
								typefinal, result);
					}

				};

				// The url is handed over as params[0].
				getPicTask.execute(imgUrlfinal);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the seminar notification under a new incId id, so seminar pushes never replace each
	 * other. The downloaded bitmap becomes the large icon when one is present.
	 */
	private void showSeminarPicNotification(final String specialId,
			final String otherId, final String description, final String title,
			final String imgUrl, final int type, Bitmap result) {

		Intent i = new Intent(getApplicationContext(), HomeActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Bundle bundle = new Bundle();
		// Some extras go into the bundle and some straight onto the intent. putExtras merges the
		// bundle into the same extras, so HomeActivity sees them all.
		bundle.putString("type", "pushSeminar");
		i.putExtra("specialId", specialId);
		i.putExtra("otherId", otherId);
		i.putExtra("specialListPos", -1);
		i.putExtra("description", description);
		i.putExtra("title", title);
		i.putExtra("banner", imgUrl);
		bundle.putInt("pushType", type);
		i.putExtras(bundle);
		int notifyId = incId();
		PendingIntent pi = PendingIntent.getActivity(this, notifyId, i, PendingIntent.FLAG_ONE_SHOT);
		mBuilder = new NotificationCompat.Builder(this)
				.setContentTitle(title)
				.setContentText(description)
				.setContentIntent(pi)
				.setSmallIcon(R.drawable.ic_push_logo_small)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setOngoing(Boolean.FALSE).setDefaults(Notification.DEFAULT_VIBRATE);
		if (result != null) {
			mBuilder.setLargeIcon(result);
		} else {
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_push_chat));
		}
		notification = mBuilder.build();
		mNM.notify(notifyId, notification);
	}
	
	/**
	 * Handles chat messages from teachers. It tracks how many distinct teachers and messages are
	 * waiting, then shows one merged notification that opens either a single chat or the chat
	 * list.
	 */
	private void showChatNotification(String body, int type) {
		try {
			if (!TextUtils.isEmpty(body)) {
				
				String teacherId_push = "";
				String teacherName_push = "";
				String message_push = "";
				String teacherOfferId_push = "";
				String teacherOfferType_push = "";
				String teacherOfferDesc_push = "";
				
				JSONObject jsonObject = new JSONObject(body);
				if (jsonObject.has("teacherId")) {
					teacherId_push = jsonObject.getString("teacherId");
				}
				if (jsonObject.has("teacherName")) {
					teacherName_push = jsonObject.getString("teacherName");
				}
				if (jsonObject.has("msg")) {
					message_push = jsonObject.getString("msg");
				}
				if (jsonObject.has("teacherOfferId")) {
					teacherOfferId_push = jsonObject.getString("teacherOfferId");
				}
				
				if (jsonObject.has("teacherOfferType")) {
					teacherOfferType_push = jsonObject.getString("teacherOfferType");
				}
				
				if (jsonObject.has("teacherOfferDesc")) {
					teacherOfferDesc_push = jsonObject.getString("teacherOfferDesc");
				}
					
				Debug.e("teacherId_push", teacherId_push);					
				
				Intent i = new Intent(getApplicationContext(), HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				Bundle bundle = new Bundle();
				bundle.putString("type", "pushChat");
				bundle.putString("teacherId", teacherId_push);
				bundle.putString("teacherName", teacherName_push);
				bundle.putString("teacherOfferId", teacherOfferId_push);
				bundle.putString("teacherOfferType", teacherOfferType_push);
				bundle.putString("teacherOfferDesc", teacherOfferDesc_push);
				bundle.putInt("pushType", type);
				
				Debug.e(Tag, "type is pushChat");
				String ticker = teacherName_push + ":" + message_push;
				// The friend string is a comma-terminated list of teacher ids, e.g. "12,5,". When
				// it is empty, both counts restart at 0.
				String friendStr = PrefAppStore.getChatFriends(mContext);
				if (StringUtils.isNullOrEmpty(friendStr)) {
					setCacheCountById(PUSH_CHAT_USER, 0);
					setCacheCountById(PUSH_CHAT_MSG, 0);
				}
				int friendCount = getCacheCountById(PUSH_CHAT_USER);
				// The leading comma anchors the match to whole ids: for "12,5," and id 2 the
				// search is ",2," in ",12,5,", which fails, so teacher 2 is added and counted as a
				// new friend.
				if (!("," + friendStr).contains("," + teacherId_push + ",")) {
					friendStr += teacherId_push + ",";
					PrefAppStore.setChatFriends(mContext, friendStr);
					friendCount+=1;
					setCacheCountById(PUSH_CHAT_USER, friendCount);
				} 
				
				int msgCount = getCacheCountById(PUSH_CHAT_MSG);
				msgCount+=1;
				setCacheCountById(PUSH_CHAT_MSG, msgCount);
				
				// From the second message on, a tap opens the list instead of one chat. With one
				// teacher the title gets a count tail, e.g. 3 messages; with several, the title is
				// the app name and the text gives both counts.
				if (msgCount > 1) {
					bundle.putString("chatType", "list");
					if (friendCount == 1) {	
						teacherName_push = String.format((teacherName_push + getString(R.string.push_chat_tail)), msgCount);
					} else if (friendCount > 1){
						teacherName_push = mContext.getString(R.string.app_name);
						message_push = String.format(mContext.getString(R.string.push_chat_msgs_tip), friendCount, msgCount);
					}
				} else {
					bundle.putString("chatType", "detail");
				}
				i.putExtras(bundle);
				// The fixed id PUSH_CHAT_MSG makes each chat push replace the last one, and
				// FLAG_UPDATE_CURRENT swaps in the newest extras.
				PendingIntent pi = PendingIntent.getActivity(this, PUSH_CHAT_MSG, i, PendingIntent.FLAG_UPDATE_CURRENT);

				mBuilder = new NotificationCompat.Builder(this)
										.setContentTitle(teacherName_push)
										.setContentText(message_push)
										.setContentIntent(pi)
										.setSmallIcon(R.drawable.ic_push_logo_small)
										.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_push_chat))
										.setWhen(System.currentTimeMillis())
										.setTicker(ticker)
										.setAutoCancel(true)
										.setOngoing(Boolean.FALSE)
										.setDefaults(Notification.DEFAULT_VIBRATE);

				notification = mBuilder.build();
				mNM.notify(PUSH_CHAT_MSG, notification);
				
				// Only the message count is reset here; the friend string and user count remain
				// until the friend string is found empty.
				if ((new TopActivityChecker().isTopActivity(this, "InteractionStudyListActivity"))) {
					// 清除提示信息
					mNM.cancel(PUSH_CHAT_MSG);
					setCacheCountById(PUSH_CHAT_MSG, 0);
				}
				HomeActivity homeActivity = HomeActivity.getInstance();
				if (homeActivity != null) {
					homeActivity.onCompetionNotify(type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts nothing itself: it forwards the type to a live HomeActivity and does nothing when none
	 * exists.
	 */
	private void showStoreNotification(String body, int type) {
		if (!TextUtils.isEmpty(body)) {
			HomeActivity homeActivity = HomeActivity.getInstance();
			if (homeActivity != null) {
				homeActivity.showStoreNotification(type);
			}
		}
	}

	/**
	 * Synchronized so callers on different threads get distinct ids. At Integer.MAX_VALUE the
	 * counter resets before the increment, so 2147483647 is followed by 1. The new value is put on
	 * an editor but not committed here.
	 */
	public static synchronized int incId() {
		if (Integer.MAX_VALUE == id) {
			id = 0;
		}
		id +=1;
		if (preferences != null) {
			editor = preferences.edit();
		}
		if (editor != null) {
			editor.putInt("intent_index", id);
		}
		return id;
	}
	
	/**
	 * Returns the value last produced by incId() without advancing it. Another thread's incId() may
	 * come between, so a notification keeps the id that its own incId() returned.
	 */
	public static int getId() {
		return id;
	}
	
	/**
	 * The key is push_count_ followed by the decimal id, e.g. PUSH_MY_ASK reads push_count_10041.
	 * An absent key, or preferences not yet loaded, gives 0.
	 */
	public static int getCacheCountById(int id) {
		return getCacheCountById(id + "");
	}
	public static int getCacheCountById(String id) {
		return preferences != null ? preferences.getInt("push_count_" + id, 0) : 0; 
	}
	
	public static void setCacheCountById(int id, int count) {
		setCacheCountById(id + "", count);
	}
	/**
	 * commit writes synchronously on the calling thread. Without preferences the count is dropped,
	 * and later reads return 0.
	 */
	public static void setCacheCountById(String id, int count) {
		if (preferences != null) {
			editor = preferences.edit().putInt("push_count_" + id, count);
			editor.commit();
		}
	}
	
	
}
