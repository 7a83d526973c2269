/*
 * Hosts a SettingFragment in the content frame and handles results returned to this activity.
 * onActivityResult first completes a pending Weibo share authorization when the shared
 * Constants.isWeibo flag is set. Then, for PICK_CONTACT, it looks up the picked contact's phone
 * number and opens an SMS composer filled with an invitation text.
 */
package com.norletia.picqas;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.SettingFragment;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseFragmentActivity {
	private SettingFragment settingFrm;

	private static SettingActivity _instance = null;

	public static SettingActivity getInstance() {
		return _instance;
	}

	@Override
	protected void onDestroy() {
		_instance = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		settingFrm = new SettingFragment();
		// commitAllowingStateLoss lets the transaction go through even after state has been saved,
		// at the cost of possibly losing it on restore.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(com.norletia.picqas.R.id.content_frame, settingFrm)
				.commitAllowingStateLoss();
	}

	@Override
	public int titleRes() {
		return R.string.setting;
	}

	protected static final int PICK_CONTACT = 90;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The flag is reset after one callback, so the authorization handoff runs once per flagged
		// request, whatever the request code.
		if (Constants.isWeibo) {
			ShareCenter.getInstance(this).authorizeCallBack(
					ShareCenter.INVITE_SINA_WEIBO, requestCode, resultCode, data,
					"下载笔声错题本，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！ http://www.app-download.example/html/download.html");
			Constants.isWeibo = false;
		}
		if (requestCode == PICK_CONTACT) {

			Uri contactUri;
			String phoneNumber = null;
			if (resultCode == RESULT_OK) {
				contactUri = data.getData();// 获取联系人Uri
				// Reads the picked contact's row from the Uri the picker returned; only the first
				// row is used.
				Cursor cursor = this.managedQuery(contactUri, null, null, null,
						null);
				if (cursor.moveToFirst()) {
					// HAS_PHONE_NUMBER holds "1" or "0"; "1" maps to true and anything else to
					// false.
					Boolean hasPhone = Boolean.parseBoolean(cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
							.equalsIgnoreCase("1") ? "true" : "false");
					if (hasPhone) {
						String contactId = cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts._ID));
						Cursor phone = this
								.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { contactId }, null);

						// When the contact has several numbers, each row overwrites phoneNumber,
						// so the last one read is used.
						while (phone.moveToNext()) {
							phoneNumber = phone
									.getString(phone
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						phone.close();
					}
				}
			}
			// No SMS screen opens when the pick was cancelled, the contact has no number, or no
			// phone row matched.
			if (phoneNumber != null) {
				try {
					Intent intent = new Intent();// Sms intent
					intent.setData((Uri.parse("smsto:" + phoneNumber)));
					intent.putExtra(
							"sms_body",
							"下载笔声错题本，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！ http://www.app-download.example/html/download.html");
					this.startActivity(intent);
				} catch (Exception e) {
					AppUtils.showTextToast(this, "分享失败，请检查权限设置");
				}
			}
		} else {
			// Other request codes are passed on to the base class unchanged.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
