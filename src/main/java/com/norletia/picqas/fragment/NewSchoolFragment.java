/*
 * Shows the schools that the host SelectSchoolActivity has loaded, sorted by the pinyin initial of
 * each name, and saves the school the user taps to their account. A LoadSchoolEvent, delivered on
 * the main thread, rebuilds the list from parentActivity.data: flag 1 shows the list, and any
 * other flag shows the location-failed layout instead. The side letter bar scrolls the list to the
 * first item of the touched letter. A tap sends an account update, then reloads the user info, and
 * when that succeeds the activity finishes with result code SET_SCHOOL. The fragment registers
 * with EventBus when its view is built and unregisters in onDestroy.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.SelectSchoolActivity;
import com.norletia.picqas.adapter.SelectSchoolAdapter;
import com.norletia.picqas.api.AuthAPI;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.contacts.CharacterParser;
import com.norletia.picqas.contacts.PinyinComparatorSchool;
import com.norletia.picqas.contacts.SideBar;
import com.norletia.picqas.event.LoadSchoolEvent;
import com.norletia.picqas.model.AreaMode;
import com.norletia.picqas.util.Utils;
import com.norletia.picqas.widget.FrameFragment;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSchoolFragment extends FrameFragment implements AdapterView.OnItemClickListener {

    private SideBar sideBar;
    private SelectSchoolAdapter adapter;
    private TextView dialog;
    private ListView school_list;
    private CharacterParser characterParser;
    private PinyinComparatorSchool pinyinComparator;
    /**
     * Holds the list the adapter shows, and onItemClick indexes it by position. Each event
     * replaces it, so adapter.setData must follow to keep the two lists in step.
     */
    private ArrayList<AreaMode.AreaItem> fliData;
    private Context context;
    /**
     * Result code given to setResult once the account reload succeeds.
     */
    public static final int SET_SCHOOL = 0x14;
    private FrameLayout show_school;
    private LinearLayout location_failed;
    private String schoolName;
    private int schoolId;
    // 学校层级：小学、中学、高中
    private final int PRIMARYSCHOOL = 0;
    private final int MIDDLESCHOOL = 1;
    private final int HIGHSCHOOL = 2;
    /**
     * Set by the host through setFragmentType before any event arrives. PRIMARYSCHOOL keeps items
     * of type 3, and every other value keeps items of type 2.
     */
    private int fragmentType;

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    private View mView;
    private SelectSchoolActivity parentActivity;

    @Override
    protected View getFragmentResource(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        // The host must be a SelectSchoolActivity, or this cast throws a ClassCastException.
        parentActivity = (SelectSchoolActivity) getActivity();
        EventBus.getDefault().register(this);
        mView = inflater.inflate(R.layout.select_school_list_fragment, null);

        school_list = (ListView) mView.findViewById(R.id.school_list);
        sideBar = (SideBar) mView.findViewById(R.id.sidebar);
        dialog = (TextView) mView.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        show_school = (FrameLayout) mView.findViewById(R.id.show_school);
        location_failed = (LinearLayout) mView.findViewById(R.id.location_failed);

        characterParser = new CharacterParser();
        pinyinComparator = new PinyinComparatorSchool();
        // The adapter starts with this empty list, so the screen stays blank until the first event
        // fills it.
        fliData = new ArrayList<AreaMode.AreaItem>();

        adapter = new SelectSchoolAdapter(context, fliData);
        school_list.setAdapter(adapter);
        school_list.setOnItemClickListener(this);

        // 设置右侧SideBar触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    school_list.setSelection(position);
                }

            }
        });

        return mView;

    }

    @Override
    protected void doAfterCreate() {

    }

    /**
     * Gives each item a section letter from the first letter of its name's pinyin, upper-cased. A
     * name whose pinyin starts with "b" gets "B", and a first character outside A-Z, such as a
     * digit, gets "#".
     */
    private void filledData(ArrayList<AreaMode.AreaItem> date) {
        for (int i = 0; i < date.size(); i++) {
            String pinyin = characterParser.getSelling(date.get(i).name);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                date.get(i).sortLetters = sortString.toUpperCase();
            } else {
                date.get(i).sortLetters = "#";
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The onEventMainThread name makes EventBus call this on the UI thread, which it needs because
     * it changes view visibility.
     */
    public void onEventMainThread(LoadSchoolEvent event) {
        if (event.flag == 1) {
            // This clears the old list, which the adapter still holds until setData passes it the
            // new one.
            fliData.clear();
            show_school.setVisibility(View.VISIBLE);
            location_failed.setVisibility(View.GONE);

            if (fragmentType == PRIMARYSCHOOL) {
                fliData = fliterData(parentActivity.data, 3);
            } else {
                fliData = fliterData(parentActivity.data, 2);
            }

            if (fliData.size() > 0) {
                filledData(fliData);
                // The sort runs after filledData, because the comparator orders items whose
                // sortLetters have already been set. This keeps each letter's items together,
                // which getPositionForSection relies on.
                Collections.sort(fliData, pinyinComparator);
                adapter.setData(fliData);
            } else {
                adapter.setData(fliData);
            }

        } else {
            show_school.setVisibility(View.GONE);
            location_failed.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches fliData only because adapter.setData was passed this same list. The
        // area, city and province values come from fields on the parent activity.
        schoolName = fliData.get(position).name;
        schoolId = fliData.get(position)._id;
        // 去修改用户信息
        updateUserInfo(parentActivity.districtName, parentActivity.districtId, schoolName, schoolId, parentActivity.cityId, parentActivity.cityName, parentActivity.provinceId, parentActivity.provinceName);
    }

    private void updateUserInfo(String edu_area, int areaId, String schoolName, int schoolId, int cityId, String cityName, int provinceId, String provinceName) {
        RequestParams rp = new RequestParams();
        rp.put("edu_area", edu_area);
        // Integer.valueOf(areaId).intValue() gives back the same int as areaId.
        rp.put("area_id", Integer.valueOf(areaId).intValue());

        rp.put("edu_province", provinceName);
        rp.put("province_id", provinceId);

        rp.put("edu_city", cityName);
        rp.put("city_id", cityId);

        rp.put("edu_school", schoolName);
        rp.put("edu_school_id", schoolId);
        AuthAPI authAPI = new AuthAPI(context);
        authAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;
                try {
                    // Status 0 and any status other than -6 both reload the account. Status -6
                    // only shows the server message and leaves the screen open. A reply without
                    // status is logged and nothing else happens.
                    if (jsonObject.getInt("status") == 0) {
                        getAccount();
                    } else if (jsonObject.getInt("status") == -6) {
                        Utils.showToast(parentActivity, jsonObject.getString("msg"));
                    } else {
                        getAccount();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object obj) {
                // Even a failed update reloads the account, so the activity can still close.
                getAccount();

            }
        });
        authAPI.updateAccount(rp);
    }

    /**
     * Reloads the user info through getUserInfoApi(true). On success it sets an empty result
     * Intent with SET_SCHOOL and finishes the host. On failure it does nothing, so the user stays
     * on this screen.
     */
    public void getAccount() {
        AuthAPI authAPI = new AuthAPI(context);
        authAPI.setAPIListener(new BaseApi.APIListener() {

            @Override
            public void onSuccess(Object obj) {
                Intent resultIntent = new Intent();
                parentActivity.setResult(SET_SCHOOL, resultIntent);
                parentActivity.finish();
            }

            @Override
            public void onFailed(Object obj) {
            }
        });
        authAPI.getUserInfoApi(true);
    }

    /**
     * Returns a new list of the items whose type equals the given code, in their original order.
     * The source list is not changed, and an empty source gives an empty list.
     */
    private ArrayList<AreaMode.AreaItem> fliterData(ArrayList<AreaMode.AreaItem> data, int type) {
        ArrayList<AreaMode.AreaItem> new_data = new ArrayList<AreaMode.AreaItem>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).type == type) {
                new_data.add(data.get(i));
            }
        }
        return new_data;
    }

}
