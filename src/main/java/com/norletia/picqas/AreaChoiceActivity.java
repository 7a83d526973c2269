package com.norletia.picqas;

import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.AreasFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Province and city picker, started for a result. AreasFragment does the work: it reads the
 * optional "account_json" extra of this activity's intent to preselect the current area, and on a
 * city tap finishes this activity with result code 100 and the extras "edu_province",
 * "province_id", "edu_city" and "city_id".
 */
public class AreaChoiceActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        mTitleTv.setText("选择地区");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new AreasFragment())
                .commitAllowingStateLoss();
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
