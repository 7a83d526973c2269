/*
 * Hosts the list of the user's exercise books. onCreate sets the title, inflates a layout with a
 * fragment container, and puts a new MySubjectBookFragement there, replacing whatever it held.
 * Resume and pause report this screen's session to MobclickAgent.
 */
package com.norletia.picqas;

import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.MySubjectBookFragement;
import com.umeng.analytics.MobclickAgent;

/**
 * The exercise books the user has bought (MySubjectBookFragement), opened after a purchase.
 */
public class MySubjectBookActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleTv.setText("我的习题集");
        setContentView(R.layout.my_dynamic_list_activity);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_dynamic_list, new MySubjectBookFragement())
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
