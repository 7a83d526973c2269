/*
 * Hosts SubjectDetailFragment for one topic whose id comes from the "_id" extra, and routes
 * activity results and back navigation to the fragment's input bar. The API listener methods,
 * initView and initParams are empty, so all loading happens in the fragment.
 */
package com.norletia.picqas.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.fragment.SubjectDetailFragment;
import com.umeng.analytics.MobclickAgent;

public class SubjectDetailActivity extends BaseFragmentActivity implements BaseApi.APIListener {

    public String topic_id;
    public String FILE_PATH;
    /**
     * Static, so a value set anywhere persists across instances and picks the title in titleRes.
     */
    public static boolean isMyAskType = false;
    public boolean whetherReachLast = false;
    public SubjectDetailFragment subjectDetailFragment;
    /**
     * Replaced in onCreate by the "author" extra, and becomes null when that extra is absent.
     */
    public String wheatherIsAuthor = "false";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added to the subject_detail container before the extras are read,
        // committed with state loss allowed.
        initFragments();
        // get param
        Intent intent = getIntent();
        wheatherIsAuthor = intent.getStringExtra("author");
        topic_id = intent.getStringExtra("_id");
        initView();
        initParams();
    }

    private void initFragments() {
        setContentView(R.layout.subject_detail);
        subjectDetailFragment = new SubjectDetailFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.subject_detail, subjectDetailFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the input bar first, whatever its request code.
        subjectDetailFragment.inputViewBar.onActivityResult(requestCode, resultCode, data);

        // Request 999 with RESULT_OK and an "accept" extra of "true" resets the fragment to page 1
        // and reloads the topic from that page.
        if (999 == requestCode && RESULT_OK == resultCode) {
            String accept = data.getExtras().getString("accept");
            if ("true".equals(accept)) {
                subjectDetailFragment.pageIndex = 1;
                subjectDetailFragment.getSubjectDetailList(1, subjectDetailFragment.pageIndex, 10, topic_id);
            }
        }
    }

    public void getSubjectList() {

    }


    private void initParams() {
    }

    private void initView() {

    }


    @Override
    public int titleRes() {
        return isMyAskType ? R.string.ask_detail : R.string.subject_detail;
    }

    @Override
    public void onSuccess(Object data) {
    }

    @Override
    public void onFailed(Object data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLeftClicked() {
        onReturnBack();
    }

    /**
     * Both hardware back and the title's left button go through onReturnBack.
     */
    @Override
    public void onBackPressed() {
        onReturnBack();
    }

    private void onReturnBack() {
        // The input bar caches its unsent input before the activity finishes.
        subjectDetailFragment.inputViewBar.setCacheInput();
        finish();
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
