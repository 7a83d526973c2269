/*
 * Collects a nickname, a grade and an optional invitation code after registration, sends them,
 * then refreshes the account and closes with RESULT_OK. A confirm tap validates the fields. With
 * an invitation code it runs inputInvite, whose callbacks go on to updateUserInfo; without one it
 * calls updateUserInfo directly. updateUserInfo leads to getAccount, whose callbacks finish the
 * screen. The grade comes from SetSchoolActivity through onActivityResult, and back presses are
 * ignored, so the screen leaves only through getAccount or onLeftClicked.
 */
package com.norletia.picqas;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.InviteModel;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.util.Utils;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAfterRegActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private EditText nameTv;
	private TextView gradeTv;
	private EditText inviteTv;
	private Button confirmBtn;
	private UserInfo info = new UserInfo();

	public static final int INFOTYPE_GRADE = 5;
	public static final int INFOTYPE_NAME = 2;

	String FILE_PATH = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, and the base-class title buttons are
		// hidden afterwards.
		setContentView(R.layout.person_info);
		super.onCreate(savedInstanceState);
		nameTv = (EditText) this.findViewById(R.id.info_name);
		confirmBtn = (Button) findViewById(R.id.info_confirm);
		gradeTv = (TextView) findViewById(R.id.info_grade);
		inviteTv = (EditText) findViewById(R.id.register_code);
		confirmBtn.setOnClickListener(this);
		gradeTv.setOnClickListener(this);
		this.mLeftBtn.setVisibility(View.INVISIBLE);
		this.mRightBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public int titleRes() {
		return R.string.set_personinfo;
	}

	@Override
	public int rightBtnRes() {
		return R.drawable.ic_nav_cancel;
	}

	@Override
	public void onLeftClicked() {
		setResult(RESULT_OK);
		finish();
	}

	public void updateUserInfo(final int infoType) {
		RequestParams params = new RequestParams();
		// Only the nickname is sent; the grade stored in info is not part of this request.
		params.put("loginname", nameTv.getText().toString());
		AuthAPI api = new AuthAPI(this);
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object obj) {
				JSONObject result = (JSONObject) obj;
				try {
					int code = result.getInt("status");
					// Status -6 is the only outcome that keeps the user here, showing the server
					// message. Every other status, and a network failure, goes on to getAccount. A
					// malformed response only prints the exception and leaves the screen open.
					if (code == 0) {
						getAccount();
					} else if(code==-6){
						Utils.showToast(SettingAfterRegActivity.this,
								result.getString("msg"));
					}else{
						getAccount();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed(Object obj) {
				getAccount();
			}

		});
		api.updateAccount(params);
	}

	public void inputInvite() {
		AuthAPI api = new AuthAPI(this);
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object obj) {
				InviteModel model = (InviteModel) obj;
				// Accepted and rejected codes both go on to the profile update; only the toast
				// differs.
				if (model.status == 0) {
					String msg = model.msg;
					Utils.showToast(SettingAfterRegActivity.this, "邀请码生效");
					updateUserInfo(INFOTYPE_NAME);
				} else {
					String msg = model.msg;
					Utils.showToast(SettingAfterRegActivity.this, msg);
					updateUserInfo(INFOTYPE_NAME);
				}
			}

			@Override
			public void onFailed(Object obj) {
				// Only a String failure continues; any other failure object leaves the screen open
				// with no message.
				if (obj instanceof String) {
					updateUserInfo(INFOTYPE_NAME);
				}
			}
		});
		// Reads the invite_code field, which onClick fills in just before calling this method.
		api.inputInviteCode(invite_code);
	}

	public void getAccount() {
		AuthAPI api = new AuthAPI(this);
		api.setAPIListener(new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object obj) {
				// Success and failure both close the screen with RESULT_OK, so the caller cannot
				// tell whether the refresh worked.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(Object obj) {
				setResult(RESULT_OK);
				finish();
			}
		});
		api.getUserInfoApi(true);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_grade:
			Intent intent = new Intent(this, SetSchoolActivity.class);
			intent.putExtra("type", "bind");
			intent.putExtra("edu_grade", gradeTv.getText());
			// The result comes back through onActivityResult, which matches on the result code
			// rather than on request code 10001.
			startActivityForResult(intent, 10001);
			break;
		case R.id.info_confirm:
			// checkValid reads the trimmed view texts itself. If it fails, the prompts are checked
			// in order: an empty nickname is reported first, and an empty grade only when the
			// nickname is filled.
			if (this.checkValid("男", nameTv.getText().toString()
					.trim(), this.gradeTv.getText().toString()
							.trim())) {
				invite_code = inviteTv.getText().toString();
				// The code is not trimmed, so a code made only of spaces counts as entered and
				// goes through inputInvite.
				if (invite_code.length() == 0) {
					updateUserInfo(INFOTYPE_NAME);
				} else {
					inputInvite();
				}
			} else if (TextUtils.isEmpty(nameTv.getText().toString().trim())) {
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();

			} else if (TextUtils.isEmpty(gradeTv.getText().toString().trim())) {
				Toast.makeText(this, "请输入年级", Toast.LENGTH_SHORT).show();
			}
			break;
		default:

			break;
		}

	}

	private boolean checkValid(String sexStr, String nameStr, String gradeStr) {
		String name = nameTv.getText().toString().trim();
		String grade = gradeTv.getText().toString().trim();
		// Example: name "Amy" with a blank grade gives false, and both filled gives true.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(grade)) {
			return false;
		} else {
			return true;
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

	private String invite_code;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == SetSchoolActivity.RESULT_GRADE
				&& data != null) {
			String selectedSchool = data.getStringExtra("edu_grade");
			String selectedcode = data.getStringExtra("grade_id");
			// grade_id must be a decimal integer string when present. A missing or empty id leaves
			// the stored ID unchanged, while the grade label is still replaced.
			if (!TextUtils.isEmpty(selectedcode)) {
				info.setEdu_grade_id(Integer.parseInt(selectedcode));
			}
			gradeTv.setText(selectedSchool);
			info.setEdu_grade(selectedSchool);
		}
	}
}
