/*
 * Shows a school picker with three tabbed pages for the user's area. On create it uses the
 * location cached on the application, or starts a LocationManager to get one, then fills the city
 * and district labels and asks ProfileAPI for schools. A DistrictIdPost event from area selection
 * replaces the area and repeats the request. Results go into the data list, and a LoadSchoolEvent
 * is posted on EventBus: flag 1 after a request finishes, flag 2 when location fails. The EventBus
 * registration and any pending location listener are both released in onDestroy.
 */
package com.norletia.picqas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.adapter.SelectSchoolPageViewAdapter;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.ProfileAPI;
import com.norletia.picqas.event.DistrictIdPost;
import com.norletia.picqas.event.LoadSchoolEvent;
import com.norletia.picqas.location.LocationManager;
import com.norletia.picqas.model.AreaMode;
import com.norletia.picqas.widget.TabPageViewLearnCircle;
import com.amap.api.location.AMapLocation;
import com.tencent.utils.i;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectSchoolActivity extends BaseFragmentActivity implements View.OnClickListener, LocationManager.LocationFinishedListener {
    private ViewGroup layoutView;
    private RelativeLayout select_area;
    private TextView city_tv, district_tv;
    /**
     * Holds the schools from the last request; it is replaced by the server's list on success and
     * emptied on failure.
     */
    public ArrayList<AreaMode.AreaItem> data;
    /**
     * adCode comes from a location fix and is reset to an empty string when an area arrives
     * through DistrictIdPost.
     */
    public String cityName, districtName, provinceName, adCode;
    /**
     * These ids are only set by DistrictIdPost, so on the location path districtId is still 0.
     */
    public int cityId, districtId, provinceId;
    private AMapLocation location;
    private LocationManager locationManager;
    private TabPageViewLearnCircle tab;
    /**
     * Page 0 is the first title; both onCreate and a successful school request select page 0.
     */
    private String[] tabTitle = {" 小学", "初中", "高中"};
    private SelectSchoolPageViewAdapter viewPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutView = (ViewGroup) View.inflate(SelectSchoolActivity.this, R.layout.select_school_activity, null);


        viewPagerAdapter = new SelectSchoolPageViewAdapter(getSupportFragmentManager(), this);
        tab = new TabPageViewLearnCircle(this, tabTitle, viewPagerAdapter);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The tab layout fills the inflated root and is added before setContentView, so the whole
        // tree becomes the content view.
        layoutView.addView(tab.getLayout(), LayoutParams.MATCH_PARENT, layoutParams);
        tab.choosePage(0);
        setContentView(layoutView);
        mTitleTv.setText("选择学校");


        select_area = (RelativeLayout) findViewById(R.id.select_area);
        select_area.setOnClickListener(this);
        city_tv = (TextView) findViewById(R.id.city_tv);
        district_tv = (TextView) findViewById(R.id.district_tv);
        // Needed for onEventMainThread to receive DistrictIdPost; it is undone in onDestroy.
        EventBus.getDefault().register(this);


        data = new ArrayList<AreaMode.AreaItem>();
        location = EDUApplication.getInstance().getLocation();
        getLocationData();
    }

    /**
     * desc: 根据定位数据，展示数据，请求数据
     */
    private void getLocationData() {

        // The cached fix is used only when i.e(adCode) is false; otherwise a LocationManager is
        // started and its result arrives in onLocationFinish.
        if (location != null) {
            adCode = location.getAdCode();
            if (!i.e(adCode)) {
                provinceName = location.getProvince();
                cityName = location.getCity();
                districtName = location.getDistrict();

                city_tv.setText(cityName);
                district_tv.setText(districtName);

                // Unless a DistrictIdPost has already arrived, districtId is 0 here, so the
                // request carries the ad code plus "0".
                getSchool(adCode, String.valueOf(districtId));
            } else {
                locationManager = new LocationManager(this, this);
            }
        } else {
            locationManager = new LocationManager(this, this);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops location updates if no result came before the screen closed.
        if (locationManager != null) {
            locationManager.removeLocation();
            locationManager = null;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.select_area:
                // When the province and city names match, the district name is also sent as the
                // city, and cityName keeps that value afterwards.
                if (!i.e(provinceName) && !i.e(cityName) && !i.e(districtName)) {

                    if (provinceName.equals(cityName)) {
                        cityName = districtName;
                    }

                }
                intent = new Intent(this, SelectAreaActivity.class);
                intent.putExtra("province", provinceName);
                intent.putExtra("city", cityName);
                intent.putExtra("district", districtName);
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs on the main thread when an area is chosen elsewhere. It empties adCode so the request
     * relies on the district id, and it shows the district label again if locationedFailed had
     * hidden it.
     */
    public void onEventMainThread(DistrictIdPost istrictIdPost) {
        district_tv.setVisibility(View.VISIBLE);
        adCode = "";
        districtName = istrictIdPost.districtName;
        districtId = istrictIdPost.districtId;
        cityId = istrictIdPost.cityId;
        cityName = istrictIdPost.cityName;
        provinceName = istrictIdPost.provinceName;
        provinceId = istrictIdPost.provinceId;

        city_tv.setText(cityName);
        district_tv.setText(districtName);

        getSchool(adCode, String.valueOf(districtId));
    }

    @Override
    public void onLocationFinish(AMapLocation location) {
        // Any non-null result is cached on the application, even one that is rejected below as a
        // 0,0 fix.
        if (location != null) {
            EDUApplication.getInstance().setLocation(location);
            // Both coordinates within 0.000001 of 0, such as 0,0, count as no fix.
            if (Math.abs(location.getLatitude()) < 0.000001 && Math.abs(location.getLongitude()) < 0.000001) {
                locationedFailed();
            } else {
                adCode = location.getAdCode();
                if (!i.e(adCode)) {
                    provinceName = location.getProvince();
                    cityName = location.getCity();
                    districtName = location.getDistrict();

                    city_tv.setText(cityName);
                    district_tv.setText(districtName);

                    getSchool(adCode, String.valueOf(districtId));

                } else {
                    locationedFailed();
                }
            }
        } else {
            locationedFailed();
        }
        // The manager is removed after its first callback, whether it succeeded or failed, so each
        // manager delivers only one result.
        if (locationManager != null) {
            locationManager.removeLocation();
            locationManager = null;
        }
    }

    private void postLoadSchool(int flag) {
        LoadSchoolEvent schoolEvent = new LoadSchoolEvent();
        schoolEvent.flag = flag;
        EventBus.getDefault().post(schoolEvent);
    }

    /**
     * Hides the district label, asks for a manual choice and posts flag 2 instead of requesting
     * schools.
     */
    private void locationedFailed() {
        district_tv.setVisibility(View.GONE);
        city_tv.setText("未能定位所在城市，请手动选择");
        postLoadSchool(2);
    }

    /**
     * The parameter named cityId receives the district id as a string.
     */
    private void getSchool(String adcode, String cityId) {
        ProfileAPI profileAPI = new ProfileAPI(this);
        profileAPI.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object result) {

                if (result instanceof AreaMode) {
                    AreaMode areaMode = (AreaMode) result;
                    data.clear();
                    data = areaMode.result;
                    // Switches back to the first tab before posting flag 1.
                    tab.choosePage(0);
                    postLoadSchool(1);
                }
            }

            @Override
            public void onFailed(Object of) {
                // A failed request still posts flag 1, with the list now empty.
                data.clear();
                postLoadSchool(1);
            }
        });
        profileAPI.getSchool(adcode, cityId);
    }
}
