/*
 * Lets the user set a login name, grade, area and school. Grade and area are each sent to the
 * account service through AuthAPI.updateAccount as soon as they are chosen, and the name is sent
 * when next is pressed. The grade is picked in a grid dialog, and its selection is kept in
 * gradePosition, gradeName and tag_id between openings. Area and school come back from child
 * activities through onActivityResult. Successful updates reload the account through getAccount or
 * getUserInfo, and getUserInfo replaces the shared info object. The next button stays unclickable
 * until the name field holds text.
 */
package com.norletia.picqas;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.GradeNewAdapter;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi.APIListener;
import com.norletia.picqas.model.GradeItem;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.model.UserInfoModel;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Constants;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonSetMsgActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Request code used when starting SelectSchoolActivity; the school branch of onActivityResult
	 * tests against the same value.
	 */
	public static final int SET_SCHOOL = 20;  //设置学校
	public static final int INFOTYPE_GRADE = 5;
	private EditText user_name;
	private TextView user_grade;
	private TextView user_area;
	private TextView user_school;
	private Button next;
	private RelativeLayout rl_grade;
	private RelativeLayout rl_area;
	private RelativeLayout rl_school;
	private String gradeName;
	private GradeNewAdapter gradeAdapter;
	/**
	 * Raw reply of the last grade update, stored before its status is read; openAreaSelection
	 * forwards its result object, so it is null until a grade update has answered.
	 */
	private JSONObject mAccountObj;
	/**
	 * Index into the list from Utils.getUserGradeList; -1 means nothing has been picked in this
	 * activity yet, which makes the dialog look up the saved grade by name instead.
	 */
	private int gradePosition = -1;
	private String edu_grade_id;
	public static final int INFOTYPE_NAME = 2;
	public static final int INFOTYPE_SCHOOL = 3;
	/**
	 * Request code used when starting AreaChoiceActivity.
	 */
	public static final int REQ_TO_AREA = 100;
	/**
	 * Numeric id of the chosen grade, parsed from GradeItem._id and sent as edu_grade_id; stays -1
	 * until a grade is matched or clicked.
	 */
	int tag_id = -1;
	private String edu_province_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_setmsg);
		// With no grades stored locally, asks the application object to load the grade list so the
		// grade dialog has items to show.
		if (Utils.getUserGradeCount(this) <= 0) {
			EDUApplication.getInstance().getGradeList(0);
		}
		initView();
	}

	/**
	 * Area choices made here are written into this object, and getUserInfo replaces it with the
	 * fetched server copy.
	 */
	private UserInfo info = new UserInfo();

	private void initView() {
		user_name = (EditText) findViewById(R.id.user_name);
		user_grade = (TextView) findViewById(R.id.user_grade);
		user_area = (TextView) findViewById(R.id.user_area);
		user_school = (TextView) findViewById(R.id.user_school);
		next = (Button) findViewById(R.id.next);
		rl_grade = (RelativeLayout) findViewById(R.id.rl_grade);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_school = (RelativeLayout) findViewById(R.id.rl_school);
		next.setOnClickListener(this);
		rl_grade.setOnClickListener(this);
		rl_area.setOnClickListener(this);
		rl_school.setOnClickListener(this);
		user_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The enabled look and clickability change together, so the button never looks
                // active while it ignores taps.
                if (user_name.getText().toString().length() > 0) {
                    next.setClickable(true);
                    ColorStateList csl = getResources().getColorStateList(
                            R.color.selector_yellow_default_white_pressed);
                    next.setTextColor(csl);
                    next.setBackgroundResource(R.drawable.textview_style);
                } else {
                    next.setClickable(false);
                    next.setTextColor(getResources().getColor(R.color.gray));
                    next.setBackgroundResource(R.drawable.textview_unpress);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		// The watcher reacts only to later edits, so the starting disabled state has to be set
		// here.
		next.setClickable(false);
		next.setBackgroundResource(R.drawable.textview_unpress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			updateUserInfo();
			break;
		case R.id.rl_grade:
			AlertDialog.Builder buidler = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View alertView = inflater.inflate(R.layout.grade_dialog_view, null);
			buidler.setView(alertView);
			final AlertDialog dialog = buidler.show();
			GridView gridViewList = (GridView) alertView
					.findViewById(R.id.grade_list);
			TextView tv_cancel = (TextView) alertView
					.findViewById(R.id.btn_cancel);
			TextView tv_submit = (TextView) alertView
					.findViewById(R.id.btn_sub);
			// The same list backs the adapter and both click handlers, so any stored gradePosition
			// indexes into it.
			final ArrayList<GradeItem> userGradeList = Utils
					.getUserGradeList(this);
			gradeAdapter = new GradeNewAdapter(this);
			gradeAdapter.setList(userGradeList);
			gridViewList.setAdapter(gradeAdapter);
			// On the first opening the saved grade name is matched against item names; for
			// example, a saved name equal to the third item's name gives gradePosition 2 and
			// tag_id from that item's _id. With no match, gradePosition stays -1 and no item is
			// highlighted.
			if(-1==gradePosition){
				String edu_grade = "";
				UserInfo currentUserInfo = PrefAppStore
						.getCurrentUserInfo(this);
				if (currentUserInfo != null) {
					edu_grade = currentUserInfo.getEdu_grade();
				}
				if (!TextUtils.isEmpty(edu_grade)) {
					int count = userGradeList.size();
					for (int i = 0; i < count; i++) {
						GradeItem item = userGradeList.get(i);
						String str_name = item.name;
						if (str_name != null && str_name.equals(edu_grade)) {
							gradePosition = i;
							tag_id = Integer.parseInt(item._id);
							break;
						}
					}
				} else {
					gradePosition = -1;
				}
				gradeAdapter.setSelectedPosition(gradePosition);
				gradeName = edu_grade;
			}else{
				// Later openings restore the earlier pick, which relies on the grade list keeping
				// the same order and length between openings.
				gradeAdapter.setSelectedPosition(gradePosition);
				gradeName = userGradeList.get(gradePosition).name;
			}
			gridViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    gradeName = userGradeList.get(position).name;
                    // _id must hold a decimal integer, or Integer.parseInt throws.
                    tag_id = Integer.parseInt(userGradeList.get(position)._id);
                    gradeAdapter.setSelectedPosition(position);
                    gradePosition = position;
                    // Forces the grid to redraw so the new highlight shows.
                    gradeAdapter.notifyDataSetInvalidated();
                }
            });
			tv_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel clears only gradeName; gradePosition keeps the last clicked item, so
                    // the next opening highlights it again.
                    gradeName = null;
                    dialog.dismiss();
                }
            });
			tv_submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Submit needs a non-empty gradeName; the label changes at once, before the
                    // server replies.
                    if (!TextUtils.isEmpty(gradeName)) {
                        updateUserInfo(gradeName, tag_id);
                        user_grade.setText(gradeName);
                        gradeName = null;
                        dialog.dismiss();
                    } else {
                        Toast.makeText(PersonSetMsgActivity.this,
                                "选择年级后点击确定～！", Toast.LENGTH_LONG).show();
                    }
                }
            });
			break;

		case R.id.rl_area:
			System.out.println("rl_area" + info.getEdu_area());
			openAreaSelection();
			break;

		case R.id.rl_school:
			Intent schoolIntent = new Intent(this, SelectSchoolActivity.class);
			startActivityForResult(schoolIntent, SET_SCHOOL);
			break;
		}
	}

	/**
	 * Sends only the login name. getAccount runs after any reply except status -6, where the
	 * server message is shown instead; a malformed reply only prints its stack trace.
	 */
	public void updateUserInfo(int type) {
		RequestParams params = new RequestParams();
		params.put("loginname", user_name.getText().toString());
		AuthAPI api = new AuthAPI(this);
		api.setAPIListener(new APIListener() {
			@Override
			public void onSuccess(Object result) {
				JSONObject obj = (JSONObject) result;
				try {
					if (obj.getInt("status") == 0) {
						getAccount();
					} else if (obj.getInt("status") ==-6){
						Utils.showToast(PersonSetMsgActivity.this,
								obj.getString("msg"));
					}else {
						getAccount();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(Object result) {
				getAccount();
			}
		});
		api.updateAccount(params);
	}

	/**
	 * Marks the activity result RESULT_OK whether the account fetch succeeds or fails.
	 */
	public void getAccount() {
		AuthAPI api = new AuthAPI(PersonSetMsgActivity.this);
		api.setAPIListener(new APIListener() {

			@Override
			public void onSuccess(Object result) {
				setResult(RESULT_OK);
			}

			@Override
			public void onFailed(Object result) {
				setResult(RESULT_OK);
			}
		});
		api.getUserInfoApi(true);
	}

 /**
  * Sends grade name and id. Only a status 0 reply leads to getAccount; a failure is ignored and
  * the label set by the dialog stays.
  */
 public void updateUserInfo(final String name,final int tageid) {
        RequestParams params = new RequestParams();
        params.put("edu_grade", name);
         params.put("edu_grade_id", tageid);
        AuthAPI api = new AuthAPI(PersonSetMsgActivity.this);
        api.setAPIListener(new APIListener() {
            @Override
            public void onSuccess(Object result) {
                mAccountObj = (JSONObject) result;
                try {
                    if (mAccountObj.getInt("status") == 0) {
                        getAccount();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object result) {
            }
        });
        api.updateAccount(params);
    }

	/**
	 * Any reply sets Constants.isNeededRefreadHead before its status is read. Status 0 requests
	 * fresh user info and finishes at once, and status -6 shows the server message and keeps the
	 * screen open.
	 */
	private void updateUserInfo() {
		RequestParams params = new RequestParams();
		params.put("loginname", user_name.getText().toString());
		AuthAPI api = new AuthAPI(this);
		api.setAPIListener(new APIListener() {
			@Override
			public void onSuccess(Object result) {
				Constants.isNeededRefreadHead=true;
				JSONObject obj = (JSONObject) result;
				try {
					if (obj.getInt("status") == 0) {
						getUserInfo();
						finish();
					} else if (obj.getInt("status") ==-6){
						AppUtils.showTextToast(PersonSetMsgActivity.this,
								obj.getString("msg"));
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailed(Object result) {
			}
		});
		api.updateAccount(params);
	}

	private void openAreaSelection() {
		Intent intent = new Intent(PersonSetMsgActivity.this,
				AreaChoiceActivity.class);
		// Forwards the result object of the last grade reply as account_json; if there is none, or
		// it lacks result, the picker starts without it.
		if (mAccountObj != null) {
			try {
				intent.putExtra("account_json",
						((JSONObject) mAccountObj.get("result")).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		startActivityForResult(intent, REQ_TO_AREA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == REQ_TO_AREA) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String edu_province = bundle.getString("edu_province");
				String province_id = bundle.getString("province_id");
				String edu_city = bundle.getString("edu_city");
				String city_id = bundle.getString("city_id");
				// province_id and city_id must be numeric strings, or Integer.parseInt throws.
				info.setProvince_id(Integer.parseInt(province_id));
				info.setCity_id(Integer.parseInt(city_id));
				info.setEdu_province(edu_province);
				info.setEdu_city(edu_city);

				// Shows the area as province-city; for example, edu_province A and edu_city B
				// display as A-B. The area is then saved and the school label cleared.
				user_area.setText(edu_province + "-" + edu_city);
				user_area.setTextColor(getResources().getColor(R.color.G1));
				updateUserInfo(edu_province, province_id, edu_city, city_id);
				// Uses the same non-empty-name rule as the text watcher.
				if (user_name.getText().toString().length() > 0) {
					next.setClickable(true);
					next.setBackgroundResource(R.drawable.textview_style);
				}
				user_school.setText("");
			}
		} else if (resultCode == SET_SCHOOL) {
			// The school is read from the stored profile, not from the returned intent.
			UserInfo currentUserInfo = PrefAppStore.getCurrentUserInfo(this);
			user_school.setText(currentUserInfo.getEdu_school().toString());
			if (user_name.getText().toString().length() > 0) {
				next.setClickable(true);
				next.setBackgroundResource(R.drawable.textview_style);
			}
			getUserInfo();
		}
	}

	/**
	 * Each success reply calls getUserInfo and sets the refresh flag before the status is checked;
	 * status -6 shows the server message.
	 */
	private void updateUserInfo(String edu_province, String province_id,
                                String edu_city, String city_id) {
		RequestParams params = new RequestParams();
		params.put("edu_province", edu_province); // 省份
		params.put("province_id", province_id);
		params.put("edu_city", edu_city); // 城市
		params.put("city_id", city_id);
		AuthAPI api = new AuthAPI(this);
		api.setAPIListener(new APIListener() {
			@Override
			public void onSuccess(Object result) {
				getUserInfo();
				Constants.isNeededRefreadHead=true;
				JSONObject obj = (JSONObject) result;
				try {
					if (obj.getInt("status") == 0) {

					} else if (obj.getInt("status") ==-6){
						AppUtils.showTextToast(PersonSetMsgActivity.this,
								obj.getString("msg"));
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailed(Object result) {
			}
		});
		api.updateAccount(params);
	}

	@Override
	public int titleRes() {
		return R.string.set_personinfo;
	}

	/**
	 * With the back button hidden, the right close button is the title bar's way out.
	 */
	@Override
	public boolean isBackBtnShow() {
		return false;
	}

	@Override
	public void onLeftClicked() {

	}

	@Override
	public int leftBtnRes() {
		return 0;
	}

	@Override
	public int rightBtnRes() {
		return R.drawable.close_click;
	}

	@Override
	public int rightBtnClickRes() {
		return R.drawable.close_click_yes;
	}

	/**
	 * Closing does not send the typed name; grade and area were already saved when chosen.
	 */
	@Override
	public void onRightClicked() {
		finish();
	}

	/**
	 * Replaces info with the fetched model's result; on failure, info keeps its previous value.
	 */
	public void getUserInfo() {
		AuthAPI api = new AuthAPI(this);
		api.setAPIListener(new APIListener() {

			@Override
			public void onSuccess(Object result) {
				UserInfoModel model = (UserInfoModel) result;
				info = model.result;
			}

			@Override
			public void onFailed(Object result) {
			}
		});
		api.getUserInfoApi(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reports the screen to the analytics agent, and onPause makes the matching call.
	 */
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
