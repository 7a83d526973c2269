/*
 * Shows a fixed information page. It uses the shared text-page layout, fills its text view from
 * the features_text string resource and sets a fixed title. Resume and pause bracket a
 * MobclickAgent session.
 */
package com.norletia.picqas;

import android.os.Bundle;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings → "功能介绍": a plain text page describing what the app offers.
 */
public class FeaturesActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        mTitleTv.setText("功能介绍");
        TextView textTv = (TextView) findViewById(R.id.tv_page_text);
        textTv.setText(R.string.features_text);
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
