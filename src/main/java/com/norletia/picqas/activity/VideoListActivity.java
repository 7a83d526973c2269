/*
 * Shows the videos of one chapter in a VideoFragment, beneath a header of grade, subject, press
 * and book that are read from PrefAppStore, plus the chapter name. The chapter id and name come
 * from the launch intent. A missing id becomes -1, and a missing or empty name leaves the header's
 * layout text unchanged. onResume and onPause report to MobclickAgent.
 */
package com.norletia.picqas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.fragment.VideoFragment;
import com.norletia.picqas.prefs.PrefAppStore;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频列表
 */
public class VideoListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView gradeTv = null;
    private TextView subjectTv = null;
    private TextView pressTv = null;
    private TextView bookTv = null;
    private TextView chapterTv = null;
    private VideoFragment vFragment = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_video);
        Intent intent = getIntent();
        // Defaults, used when there is no intent. The id is also -1 when the "chapter_id" extra is
        // absent.
        int chapterId = -1;
        String chapterName = "";
        if(intent != null) {
            chapterId = intent.getIntExtra("chapter_id", -1);
            // getStringExtra returns null when the extra is absent; the TextUtils.isEmpty check
            // below handles both null and "".
            chapterName = intent.getStringExtra("chapter_name");
        }
        // The fragment is added on every onCreate with the chapter id from the intent, and
        // commitAllowingStateLoss keeps the commit from throwing if state was already saved.
        vFragment = com.norletia.picqas.fragment.VideoFragment.newInstance(1, chapterId);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_video,
                vFragment).commitAllowingStateLoss();


        gradeTv = (TextView) findViewById(R.id.tv_selected_grade);
        subjectTv = (TextView) findViewById(R.id.tv_selected_subject);
        pressTv = (TextView) findViewById(R.id.tv_selected_press);
        bookTv = (TextView) findViewById(R.id.tv_selected_book);
        // The four header texts come from stored preferences, not from the intent, so they show
        // the last saved selection.
        gradeTv.setText(PrefAppStore.getKnowledgeGrade(VideoListActivity.this));
        subjectTv.setText(PrefAppStore.getKnowledgeSubject(VideoListActivity.this));
        pressTv.setText(PrefAppStore.getKnowledgePress(VideoListActivity.this));
        bookTv.setText(PrefAppStore.getKnowledgeBook(VideoListActivity.this));
        chapterTv = (TextView) findViewById(R.id.tv_chapter_name);

        // For a null or empty name, tv_chapter_name keeps whatever text the layout gives it.
        if(!TextUtils.isEmpty(chapterName)) {
            chapterTv.setText(chapterName);
        }
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public String title() {
        return "\u89c6\u9891\u5217\u8868";
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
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
