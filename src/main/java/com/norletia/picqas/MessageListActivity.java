package com.norletia.picqas;

import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.MessageListFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Message centre for one section, given by the "section" extra: 1 = replies to my questions,
 * 2 = news on my answers, 3 = replies to my circle posts. MessageListFragment shows and refreshes
 * the list.
 */
public class MessageListActivity extends BaseFragmentActivity {

    /**
     * Section of the message list on screen. PushService compares it with an incoming push to clear
     * that section's notification, so it is set again whenever an instance comes to the front.
     */
    public static int section = 0;

    /**
     * Set by callers (false from the ask and answer lists) before opening this screen.
     */
    public static boolean isFromEnterCircle = false;

    private int mSection;
    private MessageListFragment mMessageListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSection = getIntent().getIntExtra("section", 0);
        section = mSection;
        setContentView(R.layout.content_frame);
        if (mSection == 1) {
            mTitleTv.setText("我的提问");
        } else if (mSection == 2) {
            mTitleTv.setText("我的回答");
        } else {
            mTitleTv.setText("我的消息");
        }

        mMessageListFragment = new MessageListFragment();
        mMessageListFragment.setSectionType(mSection);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, mMessageListFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        section = mSection;
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
