/*
 * Shows a loading layout, then fills its content frame with an AudioCollectionFragment built from
 * the audio id string in the intent. It also starts and stops the analytics session on resume and
 * pause.
 */
package com.norletia.picqas;

import android.os.Bundle;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.fragment.AudioCollectionFragment;
import com.umeng.analytics.MobclickAgent;

public class AudioCollectionActivity extends BaseFragmentActivity {

    public static final String AUDIO_ID_KEY = "audioIds";
    /**
     * Overwritten in onCreate; it becomes null when the intent has no AUDIO_ID_KEY extra.
     */
    private String mAudioIds = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_loading);
        mAudioIds = getIntent().getStringExtra(AUDIO_ID_KEY);
        // The fragment is added two queue turns after onCreate, first through the decor view and
        // then through mHandler. commitAllowingStateLoss lets the commit go ahead even if state
        // has already been saved.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AudioCollectionFragment audioCollectionFragment = AudioCollectionFragment.newInstance(mAudioIds);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, audioCollectionFragment)
                                .commitAllowingStateLoss();
                    }
                });
            }
        });
    }

    @Override
    public int titleRes() {
        return R.string.audio_collection;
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
