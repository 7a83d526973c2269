package com.norletia.picqas.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.fragment.AnswerDetailFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts AnswerDetailFragment: the thread between one answerer and the author of a study topic.
 * Extras: "_id" the topic, "author_id" the answerer whose thread this is, "topic_author_id" the
 * topic's author, and "type" the push type when opened from a notification. The fragment and its
 * adapters read and write the public fields below and drive mRightBtn.
 */
public class AnswerDetailActivity extends BaseFragmentActivity {

    public String topic_id;
    /** The answerer of this thread. */
    public String user_id;
    public String topic_author_id;
    /** Topic reported by the report button. */
    public String reportTopicId;
    /**
     * Sent with every reply-list request; "1" makes GetPostReplyDetailListApiQin add it to the
     * request. It is "1" when the screen was opened from a push (a "type" extra is present).
     */
    public String tag;
    public boolean wheatherReachLast = false;
    public AnswerDetailFragment answerDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        topic_id = intent.getStringExtra("_id");
        user_id = intent.getStringExtra("author_id");
        topic_author_id = intent.getStringExtra("topic_author_id");
        // The fragment compares topic_author_id with the logged-in user, so it must not be null.
        if (topic_author_id == null) {
            topic_author_id = "";
        }
        if (user_id == null) {
            user_id = "";
        }
        reportTopicId = topic_id;
        tag = intent.hasExtra("type") ? "1" : "0";

        mTitleTv.setText("回答详情");
        setContentView(R.layout.content_frame);
        // The fragment registers itself through setCurrentFragment when its view is made.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new AnswerDetailFragment())
                .commitAllowingStateLoss();
    }

    public void setCurrentFragment(AnswerDetailFragment fragment) {
        answerDetailFragment = fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The input bar starts the camera, album and crop screens from this activity, so their
        // results are passed on to it.
        if (answerDetailFragment != null && answerDetailFragment.inputViewBar != null) {
            answerDetailFragment.inputViewBar.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLeftClicked() {
        onReturnBack();
    }

    @Override
    public void onBackPressed() {
        onReturnBack();
    }

    /**
     * Keeps the typed reply as a draft before closing.
     */
    private void onReturnBack() {
        if (answerDetailFragment != null && answerDetailFragment.inputViewBar != null) {
            answerDetailFragment.inputViewBar.setCacheInput();
        }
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
