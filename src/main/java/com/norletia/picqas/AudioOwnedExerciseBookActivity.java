/*
 * Lists the audio exercises tied to a question. It posts a query event carrying the intent's
 * questionId on the default EventBus, then fills the list when the answering data event arrives on
 * the main thread. Until then the list shows a loading view, or a no-network view when offline. A
 * null result shows a toast and closes the activity.
 */
package com.norletia.picqas;

import android.content.Context;
import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.adapter.AudioOwnedExerciseListAdapter;
import com.norletia.picqas.event.AudioOwnedExericseBookDataEvent;
import com.norletia.picqas.event.AudioOwnedExericseBookQueryDataEvent;
import com.norletia.picqas.model.AudioExerciseModel;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.util.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AudioOwnedExerciseBookActivity extends BaseFragmentActivity {

    private PullToRefreshListView mListView;
    private EmptyUtil<PullToRefreshListView> mEmptyUtil;

    private String questionId;
    private AudioOwnedExerciseListAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy. It stays ahead of posting the query
        // below.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_audio_owned_exercise);
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pulling is off because the list is filled once, from the event.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mEmptyUtil = new EmptyUtil<PullToRefreshListView>(mListView, this, EmptyUtil.SECTION_KNOWLEDGE);

        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);

        // The query is still posted when offline; only the empty view changes.
        if(!CheckHttpUtil.isNetworkConnected(this)){
            mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
        }

        adapter = new AudioOwnedExerciseListAdapter(this);
        AudioOwnedExericseBookQueryDataEvent event = new AudioOwnedExericseBookQueryDataEvent();
        event.questionId = getIntent().getStringExtra("questionId");
        EventBus.getDefault().post(event);
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. The adapter
     * is attached only now, so the list has none until data arrives. An empty but non-null list is
     * still attached.
     */
    public void onEventMainThread(AudioOwnedExericseBookDataEvent event) {
        ArrayList<AudioExerciseModel.AudioExercise> data = event.list;
        if(data == null || adapter == null) {
           AppUtils.showTextToast((Context) this, "数据获取失败");
            finish();
            return;
        }

        adapter.setAudioExerciseData(data);

        mListView.setAdapter(adapter);
    }

    @Override
    public int titleRes() {
        return R.string.title_audio_owned_exercisebook;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so that no later event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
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
