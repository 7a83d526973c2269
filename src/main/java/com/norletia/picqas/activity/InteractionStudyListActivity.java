/*
 * Hosts the answer list for interactive study as one fragment, reachable through a static
 * _instance that is set in onCreate and cleared in onDestroy. When a result comes back for request
 * code 99, it reads the fragment's current teacher and offer fields and passes them to
 * messageUpdate.
 */
package com.norletia.picqas.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.InteractionStudyListFragment;
import com.norletia.picqas.R;
import com.umeng.analytics.MobclickAgent;

// 互动学习解答面板（解答列表）
public class InteractionStudyListActivity extends BaseFragmentActivity {

    public static InteractionStudyListActivity _instance;
    public InteractionStudyListFragment interactionStudyListFragment;

    public static InteractionStudyListActivity getInstance() {
        if (_instance == null) {
            _instance = new InteractionStudyListActivity();
        }
        return _instance;
    }

    public void setCurrentFragment(InteractionStudyListFragment interactionStudyListFragment) {
        this.interactionStudyListFragment = interactionStudyListFragment;
    }

    public InteractionStudyListFragment getInteractionStudyListFragment() {
        return interactionStudyListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        initFragments();
    }

    private void initFragments() {
        setContentView(R.layout.interaction_study_list_activity);
        interactionStudyListFragment = new InteractionStudyListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.interaction_study_list_activity,
                interactionStudyListFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _instance = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (99 == requestCode) {
            // The fragment's teacherId goes in as messageUpdate's third argument, after the offer
            // id and offer type.
            String studentId = interactionStudyListFragment.teacherId;
            String type = interactionStudyListFragment.teacherOfferType;
            String interactionId = interactionStudyListFragment.teacherOfferId;
            interactionStudyListFragment.messageUpdate(interactionId,type,studentId);

        }
    }

    @Override
    public int titleRes() {
        return R.string.interaction_study_list;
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
