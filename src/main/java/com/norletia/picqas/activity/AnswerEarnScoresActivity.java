/*
 * Hosts the answer-to-earn list and keeps the unread badges of two entry rows current. onCreate
 * records the instance in a static field, places a type 1 AnswerEarnScoreFragment, and hides both
 * badges. onResume marks the screen visible and forces a refresh, and onStop clears the flag. Each
 * refresh posts to the UI thread and sends one MessageListApi request per section, and showCount
 * applies each parsed count to its badge. getInstance lets outside code reach the live screen, and
 * onDestroy clears it.
 */
package com.norletia.picqas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.GradeSubjectActivity;
import com.norletia.picqas.MyAnswerListActivity;
import com.norletia.picqas.MyAskListActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.MessageListApi;
import com.norletia.picqas.fragment.AnswerEarnScoreFragment;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Answer to earn score" hub: the open study topics of AnswerEarnScoreFragment type 1 (filtered
 * by grade, subject and answer state through GradeSubjectActivity), with entries to my questions
 * and my answers that show their unread message counts.
 */
public class AnswerEarnScoresActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Holds the most recently created instance, so getInstance returns null once that screen is
     * destroyed or before one exists.
     */
    private static AnswerEarnScoresActivity _instance;

    public static AnswerEarnScoresActivity getInstance() {
        return _instance;
    }

    private AnswerEarnScoreFragment answerEarnScoreFragment;
    private TextView mAskCountTv;
    private TextView mAnswerCountTv;
    /**
     * True from onResume until onStop; background refreshes are skipped while it is false.
     */
    private boolean isVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        mTitleTv.setText("在线抢答");
        setContentView(R.layout.answer_earn_scores);

        RelativeLayout myAskRl = (RelativeLayout) findViewById(R.id.rl_my_ask);
        RelativeLayout myAnswerRl = (RelativeLayout) findViewById(R.id.rl_my_answer);
        myAskRl.setOnClickListener(this);
        myAnswerRl.setOnClickListener(this);
        mAskCountTv = (TextView) findViewById(R.id.tv_my_ask_count);
        mAnswerCountTv = (TextView) findViewById(R.id.tv_my_answer_count);
        // Badges stay hidden until the server reports a positive count.
        mAskCountTv.setVisibility(View.GONE);
        mAnswerCountTv.setVisibility(View.GONE);

        FrameLayout listFrame = (FrameLayout) findViewById(R.id.answer_earn_score_list);
        answerEarnScoreFragment = new AnswerEarnScoreFragment();
        answerEarnScoreFragment.setType(1);
        getSupportFragmentManager().beginTransaction()
                .replace(listFrame.getId(), answerEarnScoreFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public String rightTextView() {
        return "筛选";
    }

    /**
     * Opens the filter. GradeSubjectActivity stores the choice in the "grade_subject" preferences,
     * and the list reloads with it when it resumes.
     */
    @Override
    public void rightTextViewClick() {
        Intent intent = new Intent(this, GradeSubjectActivity.class);
        // Marks the filter screen as opened from this hub.
        intent.putExtra("answer_earn_filter", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_my_ask:
                startActivity(new Intent(this, MyAskListActivity.class));
                break;
            case R.id.rl_my_answer:
                startActivity(new Intent(this, MyAnswerListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the unread counts of my questions (section 1) and my answers (section 2) from the
     * server. Pushes call it with force false from a background thread; then it only runs while
     * this screen is visible.
     */
    public void updateUnreadCount(boolean force) {
        if (!force && !isVisible) {
            return;
        }
        // Callers may be on a background thread, so both requests are built and sent from the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestUnreadCount(1, mAskCountTv);
                requestUnreadCount(2, mAnswerCountTv);
            }
        });
    }

    private void requestUnreadCount(int section, final TextView countTv) {
        MessageListApi api = new MessageListApi(this);
        api.setAPIListener(new BaseApi.APIListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    // Expects a response shaped like {"result":{"count":n}}; a missing field
                    // throws JSONException, which is logged and leaves the badge unchanged.
                    final int count = ((JSONObject) data).getJSONObject("result").getInt("count");
                    // The listener may not run on the main thread, so the badge update is posted
                    // to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCount(countTv, count);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Object data) {
            }
        });
        api.getUnreadMsgCount(section);
    }

    private void showCount(TextView countTv, int count) {
        // Zero or negative hides the badge; counts above 99 show as "99" (150 gives "99", 5 gives
        // "5").
        if (count <= 0) {
            countTv.setVisibility(View.GONE);
        } else {
            countTv.setVisibility(View.VISIBLE);
            countTv.setText(count > 99 ? "99" : "" + count);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The flag is set before the forced refresh so that push-driven refreshes are accepted
        // again from now on.
        isVisible = true;
        updateUnreadCount(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        // The flag is cleared in onStop, not onPause, so a screen that is only partly covered
        // still accepts push refreshes.
        super.onStop();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops getInstance from handing out a destroyed activity.
        _instance = null;
    }
}
