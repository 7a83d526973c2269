/*
 * Hosts a Cordova web view that loads a bundled mall page and gives the page's script native calls
 * for user data, the title text, invite sharing and SMS verification codes. A static reference to
 * the live instance lets static entry points such as setTitleName and getInstance reach this
 * screen. In the invite path, inviteFriends moves onto the UI thread and calls canUseInvitedCode,
 * which asks the server and then opens either the share dialog or an "invites full" alert.
 * onActivityResult passes pending Weibo results to ShareCenter and turns a picked contact's phone
 * number into a prefilled SMS with the invite text.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.CodeUseModel;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.SocialShareDialog;
import com.norletia.picqas.widget.SwipeBackLayout;
import com.norletia.picqas.widget.YesNoDialog;
import com.norletia.util.AppUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.DroidGap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends DroidGap implements DialogInterface.OnDismissListener {
	/**
	 * Request code that onActivityResult treats as a contact pick.
	 */
	protected static final int PICK_CONTACT = 90;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to the instance being
	 * destroyed, so a newer screen's reference survives an older one's teardown.
	 */
	private static StoreActivity _activity;

	SocialShareDialog mSocialDialog = null;
	/**
	 * Filled from the stored user in onCreate and overwritten by the server reply in
	 * canUseInvitedCode.
	 */
	public String inviteCode = null; //邀请码
	public String verifyCode = null;
	/**
	 * Static so the static setTitleName can reach it; onDestroy clears it together with _activity.
	 */
	private static TextView mTitleTv;
	private ImageButton mLeftBtn;
	public SwipeBackLayout swipeBackLayout;
	private UserInfo info = null;//用户信息;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Value is in milliseconds, so a page load may take up to 30 seconds.
		super.setIntegerProperty("loadUrlTimeoutValue", 30000);
		super.setIntegerProperty("splashscreen", R.drawable.detail_bg);

		// The layout must be in place before initView, which looks views up by id.
		setContentView(R.layout.title_webview);

		_activity = this;
		initView();
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadUrl("file:///android_asset/www/mall/mall.html");

		// The swipe-back layout is attached only after the content view and the page load are set
		// up.
		swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(
				R.layout.base, null);
		swipeBackLayout.attachToActivity(this);
		// With no stored user, inviteCode stays null until canUseInvitedCode fills it.
		info = PrefAppStore.getCurrentUserInfo(this);
		if(info != null){
			inviteCode = info.getInvite_code();
		}
	}

	private void initView() {
		mLeftBtn = (ImageButton) findViewById(R.id.nav_left_btn_web);
		mTitleTv = (TextView) findViewById(R.id.nav_title_tv);
		// Puts the layout's web view into the Cordova appView field, so later loadUrl and
		// sendJavascript calls act on it.
		appView = (CordovaWebView) findViewById(R.id.webview);
		ImageButton rightBtn = (ImageButton) findViewById(R.id.nav_right_btn);
		rightBtn.setBackgroundResource(R.drawable.btn_problem_selector);
		rightBtn.setVisibility(View.VISIBLE);
		// The right button opens a yes/no dialog, and confirming it dials a fixed service number.
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				YesNoDialog dialog = new YesNoDialog(_activity, YesNoDialog.TYPE_YES_NO, "<p>如果出现问题，请联系示例应用</p>客服: <font color=#0091ff>0000-00000000</font>", "取消", "拨打", new YesNoDialog.DialogListener() {

					@Override
					public void onConfirm() {
						AppUtils.callPhone(StoreActivity.this, "4000000000");
					}

					@Override
					public void onCancel() {

					}
				});
				dialog.show();
			}
		});
		// Back steps through the web view history first and closes the screen only when no history
		// is left.
		mLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appView.canGoBack()) {
					appView.goBack();
				} else {
					finish();
				}
			}
		});

	}

	/**
	 * Returns null before any instance is created and after the live one is destroyed.
	 */
	public static StoreActivity getInstance() {
		return _activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	/**
	 * Runs the page's renewScore() on the UI thread, so this can be called from any thread.
	 */
	public void updateStoreStateTip() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendJavascript("renewScore();");
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_activity == this) {
			mTitleTv = null;
			_activity = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	/**
	 * 返回userData
	 */
	public JSONObject getUserData() {
		// Each value is read from preferences through the static instance and stored under the
		// keys user_agent, token, cookie and mobile.
		JSONObject data = new JSONObject();
		Context cx = _activity;
		String[] user_data = {PrefAppStore.getUserAgent(cx),
				PrefAppStore.getToken(cx), PrefAppStore.getCookie(cx),
				PrefAppStore.getUserMobile(cx)};
		try {
			data.put("user_agent", user_data[0]);
			data.put("token", user_data[1]);
			data.put("cookie", user_data[2]);
			data.put("mobile", user_data[3]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}


	/**
	 * 邀请好友
	 */
	public void inviteFriends() {
		// Posted to the UI thread because the server reply leads to dialogs.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				canUseInvitedCode();
			}
		});
	}

	/**
	 * Takes the first array element as the title and does nothing when no instance is live. The
	 * text is set on the UI thread.
	 */
	public static void setTitleName(JSONArray jsonArray) throws JSONException {
		final String title = (String) jsonArray.get(0);
		if (_activity != null) {
			_activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mTitleTv.setText(title);
				}

			});
		}
	}


	/**
	 * The parameter only goes into the message text. The dialog and its share title use the field
	 * inviteCode, which canUseInvitedCode sets to the same value just before calling this.
	 */
	public void dialog_init(String invite_code){
		// For example, with code "AB12" the text starts "邀请码：AB12" followed by the fixed invite
		// sentence.
		String content= "邀请码："  + invite_code + "下载示例应用，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！";
		//调用 dialog
		SocialShareDialog mSocialDialog = new SocialShareDialog(
				this.getActivity(),
				R.style.class_dialog, inviteCode, 2,content,"http://www.app.example/images/logo.png","http://www.app.example/html/download.html");
		mSocialDialog.show();
		// The share title is set after show, using the inviteCode field.
		mSocialDialog.setShareTitle(inviteCode);
	}

	/**
	 * The single OK button only closes the alert.
	 */
	public void dialog_invite_full() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this.getActivity());
		AlertDialog dialog = builder.create();
		dialog.setMessage("您的邀请人数已满");
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

	/**
	 * 获取邀请码
	 */
	public void canUseInvitedCode() {
		AuthAPI api = new AuthAPI(this.getActivity());
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object o) {
				CodeUseModel.code_result codeResult = (CodeUseModel.code_result) o;
				boolean code_is_used = codeResult.flag;
				// The field is overwritten before the branch, so later shares and onActivityResult
				// use the server's code.
				inviteCode = codeResult.invite_code;
				// A true flag opens the share dialog. A false flag means the invite limit is
				// reached.
				if (code_is_used) {
					dialog_init(inviteCode);
				} else {
					dialog_invite_full();
				}
			}

			@Override
			public void onFailed(Object o) {
				// Only String failure payloads are shown to the user. Any other failure passes
				// silently.
				if (o instanceof String) {
					String msg = (String) o;
					AppUtils.showTextToast(getActivity(), msg);
				}
			}
		});
		api.canUseInvitedCode();
	}

	/**
	 * 发送验证码api
	 */
	public void getVerifyCode(String phone) {
		AuthAPI api = new AuthAPI(this);
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object o) {
				final JSONObject jsonObj = (JSONObject) o;
				try {
					// Status 0 means the code was sent. Any other status shows the server's msg
					// text on the UI thread.
					if (jsonObj.getInt("status") == 0) {
						Utils.showToast(StoreActivity.this, "验证码已发送");
					} else {
						StoreActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									String msg = jsonObj.getString("msg");
									Toast.makeText(StoreActivity.this, msg,
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(Object response) {

			}
		});
		api.getVerifyCode(phone,2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays null unless a picked contact has a phone number, and the SMS is only started in
		// that case.
		String number = null;
		// Built for every result, including unrelated request codes. Without a current user in
		// preferences, the invite code read in this screen is used.
		UserInfo currentInfo = PrefAppStore.getCurrentUserInfo(this);
		String content = "邀请码："  + (currentInfo != null ? currentInfo.getInvite_code() : inviteCode) + "下载示例应用，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！ http://www.app.example/html/download.html";

		  /*微博及短信回调*/
		if (Constants.isWeibo) {
			ShareCenter.getInstance(this).authorizeCallBack(ShareCenter.INVITE_SINA_WEIBO, requestCode, resultCode, data, content);
			Constants.isWeibo = false;
		}
		switch (requestCode) {

			case PICK_CONTACT:
				// A cancelled pick leaves number null, so no SMS is started.
				if (resultCode == Activity.RESULT_OK) {
					Uri contactData = data.getData();
					Cursor cursor = getActivity().managedQuery
							(contactData, null, null, null, null);
					if (cursor.moveToFirst()) {
						String id = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Contacts._ID));
						String hasPhone = cursor
								.getString(cursor
										.getColumnIndex((ContactsContract.Contacts.HAS_PHONE_NUMBER)));
						// A HAS_PHONE_NUMBER value of "1" gives true, and any other value gives
						// false.
						boolean isPhoneNumber = Boolean.parseBoolean(hasPhone
								.equalsIgnoreCase("1") ? "true" : "false");
						if (isPhoneNumber) {
							Cursor Pcur = getActivity()
									.getContentResolver()
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ " = ?", new String[] { id }, null);
							// When a contact has several numbers, the loop keeps the last one.
							while (Pcur.moveToNext()) {
								number = Pcur
										.getString(Pcur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							}
							Pcur.close();
						}
					}
				}
				break;
		}

		if (number != null) {
			Intent intent = new Intent();
			// The smsto: URI with the sms_body extra opens a message to that number prefilled with
			// the invite text.
			intent.setData(Uri.parse("smsto:" + number));
			intent.putExtra("sms_body", content);
			startActivity(intent);
		}

		// The super call comes last, so Cordova still receives every result after the handling
		// above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
