/*
 * Screen that hosts an EvaluateListFragment, which loads and shows the evaluation list, under the
 * courseware evaluation title. It reports resume and pause to Umeng analytics.
 */
package com.norletia.picqas;

import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class EvaluateListActivity extends BaseFragmentActivity {

    private EvaluateListFragment evaluateListFragment;

    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        initFragments();
    }

    private void initFragments()
    {
        // The layout must be set before the transaction, because the replace targets a container
        // inside it.
        setContentView(R.layout.evaluate_list_activity);
        evaluateListFragment = new EvaluateListFragment();
        // commitAllowingStateLoss still commits if the activity state has already been saved; in
        // that case the transaction can be lost on restore instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.evaluate_list_activity,evaluateListFragment).commitAllowingStateLoss();
    }

    @Override
    public int titleRes()
    {
        return R.string.courseware_evaluate_list ;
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
