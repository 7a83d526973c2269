package com.norletia.picqas.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.norletia.picqas.HomeActivity;
import com.norletia.picqas.data.SubjectData;
import com.norletia.picqas.data.TagsData;
import com.norletia.picqas.model.BindModel;
import com.norletia.picqas.model.PushServerModel;
import com.norletia.picqas.model.SubjectModel;
import com.norletia.picqas.model.TopicClassModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.DeviceUtil;
import com.norletia.picqas.xmpp.PushService;
import com.norletia.picqas.xmpp.XMPPSettings;
import com.norletia.util.AppUtils;
import com.google.gson.Gson;

import org.json.JSONException;

/**
 * Static helpers that each start one request; several ignore its result.
 */
public class ApiCaller extends BaseApi {

	public ApiCaller(Context context) {
		super(context);
	}

	public static void getQuestions(Context context) {
		// The context argument is unused; the request is bound to HomeActivity.getInstance().
		PAApi solvedApi = new PAApi(HomeActivity.getInstance());
		solvedApi.setAPIListener(new APIListener(){

			@Override
			public void onSuccess(Object object) {
			}

			@Override
			public void onFailed(Object errString) {
			}

		});
		solvedApi.getSolvedProblemList(false, true, "",
				9, true, 0);
	}

	public static void uploadUserInfo(final Context context) {

		AuthAPI auth = new AuthAPI(context);
		auth.setAPIListener(new APIListener() {

			@Override
			public void onSuccess(Object object) {

			}

			@Override
			public void onFailed(Object errString) {
			}
		});
		auth.uploadUserInfo();// 上传用户信息

	}

	public static void getTopicClass(final Context context) {

		CircleApi api = new CircleApi(context);
		api.setAPIListener(new APIListener() {

			@Override
			public void onSuccess(Object object) {

				if (object instanceof TopicClassModel) {

					TopicClassModel topicClassModel = (TopicClassModel) object;

					// The old tags are deleted before inserting, so the table is replaced, with
					// toptags first, then tags. Any other response type leaves the existing tags
					// untouched.
					TagsData.deleteAll(context);
					TagsData.bulkInsertDB(context,
							topicClassModel.result.toptags);
					TagsData.bulkInsertDB(context,
							topicClassModel.result.tags);

				}
			}

			@Override
			public void onFailed(Object errString) {
			}
		});
		api.getTopicClass();

	}

	public static void uploadBootLog(final Context context, boolean is_render) {

		AuthAPI auth = new AuthAPI(context);
		auth.setAPIListener(new APIListener() {

			@Override
			public void onSuccess(Object object) {
			}

			@Override
			public void onFailed(Object errString) {
			}
		});
		auth.uploadLog(is_render);

	}

	public static void bindDevice2(final Context context) {

		AuthAPI auth = new AuthAPI(context);
		final String encryption_dev_id = DeviceUtil.encryptionDevId(PrefAppStore.getDeviceUUID(context));
		auth.setAPIListener(new APIListener() {

			@Override
			public void onSuccess(Object object) {

				try {
					BindModel bindModel = (BindModel) object;
					// Only a logged-in result fetches the account and uploads user info; the calls
					// after this block run either way.
					if (bindModel.getResult().is_login) {
						getAccount(context);
						uploadUserInfo(context);// 上传手机设备信息
					}
					getTopicClass(context);
					uploadBootLog(context, true);
					// The application context is passed so the later push callback holds no
					// Activity context.
					getPushServerUrl(context.getApplicationContext());
					AppUtils.startLoginActivity(context);
				} catch (Exception e) {
					AppUtils.startLoginActivity(context);
				}
			}

			@Override
			public void onFailed(Object errString) {
				// The failure payload is cast to String here.
				log4DevBind(context, "[devid] = " + encryption_dev_id + " [volley error] " + (String)errString);
			}
		});
		auth.bindDevice(encryption_dev_id);

	}


	public static void getAccount(Context context) {
		AuthAPI getAccountApi = new AuthAPI(context);
		getAccountApi.setAPIListener(new APIListener() {

			@Override
			public void onSuccess(Object object) {
			}

			@Override
			public void onFailed(Object errString) {
			}
		});
		getAccountApi.getUserInfoApi(false);
	}

	public static void getSubjects(final Context context) {

		EducationAPI getCategories = new EducationAPI(context);
		getCategories.setAPIListener(new APIListener() {

			@Override
			public void onSuccess(Object object) {

				if (object instanceof SubjectModel) {
					SubjectModel model = (SubjectModel) object;
					// Replaces the stored subjects only when the response is a SubjectModel.
					SubjectData.deleteAll(context);
					SubjectData.bulkInsertDB(context, model.result);
				}
			}

			@Override
			public void onFailed(Object errString) {
				if (context != null) {
					AppUtils.showTextToast(context, (String) errString);
				}
			}

		});
		getCategories.getSubjects();
	}

	public static void getPushServerUrl(final Context context) {

		AuthAPI auth = new AuthAPI(context);
		auth.setAPIListener(new APIListener() {

			@Override
			public void onSuccess(Object object) {
				String response = (String) object;
				PushServerModel pushServerModel;
				Gson gson = new Gson();
				try {
					// Any parse or setup exception is only logged, so unlike onFailed the push
					// service is not restarted.
					pushServerModel = gson.fromJson(response, PushServerModel.class);
					Debug.e("ApiCaller->getPushServerUrl", "get push success");
					initPushService(context, pushServerModel);
				} catch (Exception e) {
					Log.w("ApiCaller->getPushServerUrl", e.toString(), e);
				}

			}

			@Override
			public void onFailed(Object errString) {
				Debug.e("ApiCaller->getPushServerUrl", "get push fail");
				initPushService(context, null);
			}
		});
		auth.getPushServerUrl();

	}

	private static void initPushService(Context context, PushServerModel pushServerModel) {
		XMPPSettings settings =  XMPPSettings.getInstance(context);
		// A null model means the request failed; the stored host, port and service are kept and
		// the push service is still restarted with them.
		if (pushServerModel != null) {
			settings.setXMPPHost(pushServerModel.result.serverHost);
			settings.setXMPPPort(pushServerModel.result.serverPort);
			settings.setXMPPService(pushServerModel.result.serviceName);
		}
		String jid = PrefAppStore.getJID(context);
		// An empty stored JID (no device bind yet) falls back to the one derived from the device
		// UUID, which the push server accepts as well; if that JSON cannot be read, the method
		// returns without starting the service.
		if (TextUtils.isEmpty(jid)) {
			try {
				jid = DeviceUtil.getJidFromUUid(context);
			} catch (JSONException e) {
				AppUtils.showTextToast(context, "JID JSONFORMAT ERROR");
				return;
			}
		}
		// The password is the same encrypted device id that bindDevice2 sends when binding.
		String pwd = DeviceUtil.encryptionDevId(PrefAppStore.getDeviceUUID(context));
		// Uses the host read back from settings, which is the server-supplied host when one was
		// received and otherwise the previously stored host.
		XMPPSettings.getInstance(context).setJid(jid + "@" + settings.getXMPPHost());
		XMPPSettings.getInstance(context).setPassword(pwd);	
		Intent intent = new Intent(context, PushService.class);
		intent.setAction("com.liveaa.education.xmpp.RESTART_SERVICE");
		context.getApplicationContext().startService(intent);		
	}
	
	public static void log4DevBind(final Context context, String msg) {

		LogApi auth = new LogApi(context);
		auth.setAPIListener(new APIListener() {

			@Override
			public void onSuccess(Object object) {
				Debug.e("log4DevBind", object.toString());
			}

			@Override
			public void onFailed(Object errString) {
				Debug.e("log4DevBind", errString.toString());
			}
		});
		auth.Log4DevBind(msg);

	}

	public static void getSplashUrl(final Context context) {

		OtherApi other = new OtherApi(context);
		other.setAPIListener(new APIListener() {

			@Override
			public void onSuccess(Object object) {

			}

			@Override
			public void onFailed(Object errString) {
			}
		});
		other.getSplashScreen();

	}
	
	public static void sendGuangDianTongLog(final Context context) {
		// This log is sent only while the stored flag is false.
		if (!PrefAppStore.getGuangDianTong(context)) {
			LogApi gdtApi = new LogApi(context);
			gdtApi.setAPIListener(new APIListener() {
				@Override
				public void onSuccess(Object object) {
				}

				@Override
				public void onFailed(Object errString) {
				}
			});
			gdtApi.sendGuangDianTongLog();
		}
	}
}
