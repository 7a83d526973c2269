/*
 * Screen that hosts an ExerciseBuySuccessFragment under the purchase success title, and reports
 * resume and pause to Umeng analytics.
 */
package com.norletia.picqas;

import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class ExerciseBuySuccessActivity extends BaseFragmentActivity {

    private ExerciseBuySuccessFragment exerciseBuySuccessFragment;

    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        initFragments();
    }

    private void initFragments()
    {
        // Setting the layout first makes the container that the fragment replaces exist.
        setContentView(R.layout.exercise_buy_success_activity);
        exerciseBuySuccessFragment = new ExerciseBuySuccessFragment();
        // Commits even after the state is saved, accepting that the fragment may be lost on
        // restore instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.exercise_buy_success_activity, exerciseBuySuccessFragment).commitAllowingStateLoss();
    }

    @Override
    public int titleRes()
    {
        return R.string.buy_success ;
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
