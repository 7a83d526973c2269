/*
 * Hosts TabMineFragment as the settings screen and finishes when a LoginOutSuccessEvent arrives
 * through EventBus. A static _instance lets other code reach the live activity, for example to
 * pass an unread message count to the fragment. onActivityResult handles two invite flows. One
 * passes a pending Weibo authorization to ShareCenter, and the other turns a picked contact into
 * an SMS carrying the user's invite code.
 */
package com.norletia.picqas;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.event.LoginOutSuccessEvent;
import com.norletia.picqas.fragment.tab.TabMineFragment;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.ShareCenter;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class PersonalSettingActivity extends BaseFragmentActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
     */
    private static PersonalSettingActivity _instance = null;

    public static PersonalSettingActivity getInstance() {
        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy; EventBus delivers LoginOutSuccessEvent to
        // onEventMainThread on the main thread because of that method-name convention.
        EventBus.getDefault().register(this);

        _instance = this;
        setContentView(R.layout.content_frame_loading);
        // The fragment is added only after two deferrals, a post on the decor view and then a
        // zero-delay post on mHandler, so onCreate ends with only the loading layout set. The
        // repeated null checks keep a second fragment from being added.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (settingFrm == null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (settingFrm == null) {
                                settingFrm = new TabMineFragment();
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.content_frame,
                                                settingFrm)
                                        .commitAllowingStateLoss();
                            }
                        }
                    }, 0);
                }
            }
        });
    }

    @Override
    public int titleRes() {
        return R.string.setting_dile;
    }

    private TabMineFragment settingFrm;

    /**
     * The fragment may not exist yet, so its view is cleared only if it was created; the activity
     * finishes either way.
     */
    public void onEventMainThread(LoginOutSuccessEvent event) {
        if (settingFrm != null) {
            settingFrm.cleanView();
        }
        this.finish();

    }

    @Override
    protected void onDestroy() {
        _instance = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * -1 means no update; any other count goes to the settings fragment, which must have been
     * created by then.
     */
    public void updateUnreadMessageCount(int count) {
        if (count != -1) {
            settingFrm.updateUnreadMessageCount(count);
        }
    }

    public void updateStoreStateTip() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // isWeibo marks a Weibo invite in progress; the result goes to ShareCenter with the invite
        // text, and the flag is reset so later results skip this step. This runs before the
        // contact check.
        if (Constants.isWeibo) {
            UserInfo info = PrefAppStore.getCurrentUserInfo(this);
            String content = "邀请码：" + info.getInvite_code()
                    + "下载示例错题本，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！ http://www.app.example/html/download.html";
            ShareCenter.getInstance(this).authorizeCallBack(
                    ShareCenter.INVITE_SINA_WEIBO, requestCode, resultCode, data,
                    content);
            Constants.isWeibo = false;
        }

		// All phone rows of the picked contact are scanned, and the last one read wins; for
		// example, a contact with two numbers gets the SMS addressed to the second.
		if (requestCode == PICK_CONTACT) {
            UserInfo info = PrefAppStore.getCurrentUserInfo(this);
            String content = "邀请码：" + info.getInvite_code()
                    + "下载示例错题本，立刻获得免费辅导。秒杀难题，豁然开朗，32个赞！ http://www.app.example/html/download.html";
			String number = null;
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();

				Cursor cur = managedQuery(contactData, null, null, null,
						null);
				ContentResolver contect_resolver = getContentResolver();
				if (cur.moveToFirst()) {
					// The string test maps "1" to true and any other value to false.
					if (Boolean
							.parseBoolean(cur.getString(cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase(
									"1") ? "true" : "false")) {
						String id = cur
								.getString(cur
										.getColumnIndex(ContactsContract.Contacts._ID));
						Cursor pCur = contect_resolver
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?",
										new String[] { id },
										null);
						while (pCur.moveToNext()) {
							number = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						pCur.close();
					}
				}
			}
			// A cancelled pick or a contact without phones leaves number null, so no SMS is
			// started.
			if (number != null) {
				try {
					// Opens an SMS composer with the smsto: address and the invite as sms_body; if
					// it cannot start, a toast is shown instead.
					Intent smsIntent = new Intent();
					smsIntent.setData(Uri.parse("smsto:" + number));
					smsIntent.putExtra("sms_body", content);
					startActivity(smsIntent);
				} catch (Exception e) {
					AppUtils.showTextToast(PersonalSettingActivity.this, "分享失败，请检查权限设置");
				}
			}
		} else {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Request code matched by the contact-pick branch of onActivityResult.
     */
    protected static final int PICK_CONTACT = 90;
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
