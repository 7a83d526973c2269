/*
 * Lets the signed-in user pick an area and then a school, and saves the choice to their account.
 * The province and city ids come from the stored user info. getAreas loads the areas under the
 * province. If the user's city is level "1", schools load straight away and the area list is
 * hidden; otherwise getCounty fills the area list. Each area choice reloads the school list
 * through getSchool. A school tap sends updateUserInfo, which calls getAccount, and that call's
 * success returns SET_SCHOOL and finishes the host activity.
 */
package com.norletia.picqas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletia.picqas.adapter.SchoolAdapter;
import com.norletia.picqas.adapter.SelectAreaAdapter;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.ProfileAPI;
import com.norletia.picqas.model.UserInfo;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolFragment extends FrameFragment {

	private View mView;
	private TextView title;
	private ListView city_lv;
	private ListView school_lv;
	private SelectAreaAdapter areaAdapter;
	private SchoolAdapter schoolAdapter;
	public static final int SET_SCHOOL = 20;
	/**
	 * The area and school name/id pairs are filled by the list taps and by the load callbacks; a
	 * school tap saves nothing until both area fields are non-null.
	 */
	String user_school;
	String user_school_id;
	String user_area;
	String user_area_id;

	/**
	 * These start at -1 and are replaced from the stored user info in getFragmentResource.
	 */
	private int mProvinceId = -1;// 省id
	private int mCityId = -1;// 市id
	private int country_id = -1;// 县
	UserInfo userInfo = null;
	/**
	 * Index of the user's current school in the loaded school array, as found by
	 * Utils.getSchoolPosition; used to pre-select that row.
	 */
	int getSchoolPosition = -1;


	private Activity mActivity = null;


	@Override
	protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the user info here, before doAfterCreate runs, because doAfterCreate uses userInfo
		// for the title and mProvinceId for the first request.
		mActivity = getActivity();
		mView = inflater.inflate(R.layout.school, null);
		userInfo = PrefAppStore.getCurrentUserInfo(mActivity);
		mProvinceId = userInfo.getProvince_id();
		mCityId = userInfo.getCity_id();
		return mView;
	}

	@Override
	protected void doAfterCreate() {

		title = (TextView) mView.findViewById(R.id.title);
		city_lv = (ListView) mView.findViewById(R.id.city_lv);
		school_lv = (ListView) mView.findViewById(R.id.school_lv);
		city_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tapped area makes that row the selection and reloads schools for its "_id"; a
				// JSONException from a missing key is only printed.
				JSONObject mAreaList = areaAdapter.getItem(position);
				areaAdapter.setSelectedIndex(position);
				
				try {
					user_area = mAreaList.getString("name");
					user_area_id = mAreaList.getString("_id");
					areaAdapter.getItem(position);
						getSchool(user_area_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		
		school_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				view.setSelected(true);
				JSONObject mSchoolList;
				try {
					mSchoolList = schoolAdapter.getItem(position);
					user_school_id = mSchoolList.getString("_id");
					user_school = mSchoolList.getString("name");
					Debug.e("user_school_id", "user_school_id:" + user_school_id + " user_school:" + user_school);
					// Guards against a school tap made before any area is known, for example while
					// the area request has not yet answered.
					if (!(user_school_id == null || user_school == null || user_area == null || user_area_id == null)) {
						schoolAdapter.setSelectedIndex(position);
						// Sends mCityId, the city from the stored user info, not an id taken from
						// the chosen area.
						updateUserInfo(user_area, user_area_id, user_school, user_school_id, mCityId);
					}else {
						Utils.showToast(mActivity, "请选择地区之后再选择学校");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// The grade line is shown only when the grade string is longer than one character;
		// otherwise the whole title view is hidden.
		if (userInfo.getEdu_grade().length() > 1) {
			title.setText(Html.fromHtml("你的年级是<font color='#0091ff'>"+userInfo.getEdu_grade()+"</font>，请选择所在学校"));	
		}else {
			title.setVisibility(View.GONE);
		}

		// Starts the load chain by asking for the areas under the user's province.
		getAreas(mProvinceId + "");
	}

	@Override
	public void onResumeView() {
		
	}

	public void getAreas(String provinceID) {
		ProfileAPI api = new ProfileAPI(mActivity);
		BaseApi.APIListener listener = new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object obj) {
				JSONArray array = (JSONArray) obj;
				// An empty reply leaves the lists untouched; nothing is shown or hidden.
				if (array.length() != 0) {
					areaAdapter = new SelectAreaAdapter(mActivity);
					areaAdapter.setData(array);

					// The user's city row is looked up in the reply so its "level" field decides
					// the path below.
					int cityPosition = Utils.getAreaPosition(array, mCityId);
					JSONObject mCity = areaAdapter.getItem(cityPosition);
					try {
						// Level "1" makes that city the school area itself, so the area list is
						// hidden and never gets an adapter in this branch.
						if ("1".equals(mCity.optString("level"))) {
							user_area = mCity.getString("name");
							user_area_id = mCity.getString("_id");
								getSchool(user_area_id);

							city_lv.setVisibility(View.GONE);
						} else {
							// Any other level fetches the areas under the user's city, through the
							// same getProvinces call with the city id.
							getCounty(mCityId+ "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailed(Object obj) {
			}
		};
		api.setAPIListener(listener);
		api.getProvinces(provinceID);

	}
	
	
	public void getCounty(String cityId) {
		ProfileAPI api = new ProfileAPI(mActivity);
		BaseApi.APIListener listener = new BaseApi.APIListener() {
			@Override
			public void onSuccess(Object obj) {
				JSONArray array = (JSONArray) obj;
				// Only a non-empty array replaces the area list; a null or empty reply does
				// nothing.
				if (array==null || array.length() == 0 || array.toString() == "") {
				}else {
					areaAdapter = new SelectAreaAdapter(mActivity);
					areaAdapter.setData(array);
					// Pre-selects the user's stored area, records it as the current area and loads
					// its schools before attaching the list.
					int areaPosition = Utils.getAreaPosition(array, userInfo.getArea_id());
					areaAdapter.setSelectedIndex(areaPosition);
					try {
						JSONObject mArea = areaAdapter.getItem(areaPosition);
						user_area = mArea.getString("name");
						user_area_id = mArea.getString("_id");
							getSchool(mArea.get("_id").toString());
						city_lv.setAdapter(areaAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailed(Object obj) {
			}
		};
		api.setAPIListener(listener);
		api.getProvinces(cityId);
	}
	
	
	public void getSchool(String areaId) {
		ProfileAPI api = new ProfileAPI(mActivity);
		BaseApi.APIListener listener = new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object obj) {
				JSONArray array = (JSONArray) obj;
				schoolAdapter = new SchoolAdapter(mActivity);
				schoolAdapter.setData(array);
				// The user's current school name is matched against the reply so the list opens
				// with that row selected.
				getSchoolPosition = Utils.getSchoolPosition(array, userInfo.getEdu_school());
				schoolAdapter.setSelectedIndex(getSchoolPosition);
				school_lv.setAdapter(schoolAdapter);
			}

			@Override
			public void onFailed(Object obj) {

			}
		};
		api.setAPIListener(listener);
		api.getSchool(areaId, "");
	}
	
	public void updateUserInfo(String area, String area_id, String edu_school,
			String edu_school_id, int city_id) {
		RequestParams para = new RequestParams();
		// area_id is sent as an int, so it must be a decimal integer string, or Integer.valueOf
		// throws NumberFormatException before any request is made.
		para.put("edu_area", area);
		para.put("area_id",
				Integer.valueOf(area_id).intValue());
		para.put("edu_school", edu_school);
		para.put("edu_school_id", edu_school_id);
		para.put("city_id", city_id);
		AuthAPI api = new AuthAPI(mActivity);
		BaseApi.APIListener listener = new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object obj) {
				JSONObject json = (JSONObject) obj;
				try {
					// Status -6 shows the server's "msg" and leaves the screen open; status 0, any
					// other status and a failed request all go on to refresh the account.
					if (json.getInt("status") == 0) {
						getAccount();
					} else if (json.getInt("status") == -6) {
						Utils.showToast(mActivity, json.getString("msg"));
					} else {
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
		};

		api.setAPIListener(listener);
		api.updateAccount(para);
	}
	

	public void getAccount() {
		AuthAPI api = new AuthAPI(mActivity);
		BaseApi.APIListener listener = new BaseApi.APIListener() {

			@Override
			public void onSuccess(Object obj) {
				// Once the account fetch succeeds, the host gets result code SET_SCHOOL with an
				// empty Intent and closes; a failed fetch leaves the screen open.
				Debug.e(userInfo.getEdu_school() , "跟新信息成功");
				Intent intent = new Intent();
				mActivity.setResult(SET_SCHOOL, intent);
				mActivity.finish();
			}

			@Override
			public void onFailed(Object obj) {

			}
		};

		api.setAPIListener(listener);
		api.getUserInfoApi(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SchoolFragment.class.getName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SchoolFragment.class.getName());
	}

}
