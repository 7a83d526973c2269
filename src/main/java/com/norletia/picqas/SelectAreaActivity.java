/*
 * Area picker with three pager tabs, for province, city and district, built on
 * TabPageViewLearnCircle and SelectAreaPageViewAdapter. The starting province, city and district
 * names come from the launching Intent's extras. The tab layout is inserted at the top of the
 * inflated layout and the first tab is opened. The id and flag fields are public, and this class
 * never sets them, so they start at 0 or false.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.adapter.SelectAreaPageViewAdapter;
import com.norletia.picqas.widget.TabPageViewLearnCircle;
import com.umeng.analytics.MobclickAgent;

public class SelectAreaActivity extends BaseFragmentActivity {
    public String provinceName;
    public String cityName;
    public String districtName;
    public int provinceId;
    public int cityId;
    public int districtId;
    public boolean isCityReload;
    public boolean isDistrictReload;

    public TabPageViewLearnCircle tab;
    private SelectAreaPageViewAdapter viewPagerAdapter;
    private String[] tabTitle = new String[]{"省份", "城市", "区"};
    public boolean isLoadCity = false;
    public boolean isLoadDistrict = false;
    public boolean isClickCity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provinceName = getIntent().getStringExtra("province");
        cityName = getIntent().getStringExtra("city");
        districtName = getIntent().getStringExtra("district");
        // layoutView must be inflated before the tab view is added to it and before it becomes the
        // content view.
        layoutView = (ViewGroup) View.inflate(this, R.layout.rank_list_activity, null);

        viewPagerAdapter = new SelectAreaPageViewAdapter(getSupportFragmentManager(), this);
        tab = new TabPageViewLearnCircle(this, tabTitle, viewPagerAdapter);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts the tab layout first in the container, filling it in both directions.
        layoutView.addView(tab.getLayout(), 0, layoutParam);
        tab.choosePage(0);
        setContentView(layoutView);

        mTitleTv.setText("选择地区");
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

    private ViewGroup layoutView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
