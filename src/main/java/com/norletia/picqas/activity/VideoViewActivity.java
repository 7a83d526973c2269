/*
 * Plays one video URL full screen, starting at a time and in a paused or playing state taken from
 * the intent. onCreate reads the extras and calls play, which wires the VideoView listeners. When
 * the video is prepared it seeks to the start point and applies the paused state, completion
 * finishes the activity, and the first error restarts from 0. A Handler runs three messages: a
 * 3-second controller hide, a one-second progress refresh that runs from onResume to onPause, and
 * a delayed finish. Leaving through the exit-full-screen button makes onDestroy post an
 * InnerPlayEvent with the URL, board id, paused flag and position. The back key and cancel button
 * post CloseWb instead.
 */
package com.norletia.picqas.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norletia.picqas.R;
import com.norletia.picqas.event.CloseWb;
import com.norletia.picqas.event.InnerPlayEvent;
import com.norletia.picqas.util.Debug;
import com.norletia.picqas.util.TimeUtils;
import com.norletia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 视频界面
 */
public class VideoViewActivity extends Activity implements View.OnClickListener {

	private final String TAG = "main";

	private ProgressBar progressBar;

	// 手机设置中设置屏幕是否自动旋转的状态
	private boolean isAllowRotate;
	private String url = "";
	/**
	 * Start position in seconds, as a double; converted to milliseconds when passed to play.
	 */
	private double currentTime = 0;
	private String boardId = "";
	private int type = 0;

	private Intent intent;

	private VideoView mVideoView;

	private SeekBar seekBar;

	private ImageView playIv, exitFullScreenIv, mCancelIv;
	// 用于控制视频窗口界面的布局 LinearLayout.
	private LinearLayout mControllerLayout;
	private RelativeLayout videoViewLayout, topLayout;
	/**
	 * isPlay tracks whether playback should be running. isStart stays true only until the first
	 * onResume.
	 */
	private boolean isPlay, isStart = true;
	/**
	 * Set by the first playback error, so only one automatic restart happens.
	 */
	private boolean mRetriedAfterError;

	private TextView timePositionTv;

	private final int MSG_HIDE_CONTROLLER = 0x01;
	private final int MSG_TIME = 0x02;
	private final int MSG_CLOSE = 0x03;

	private View view_bg;

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, and
	 * handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_HIDE_CONTROLLER: {
					mControllerLayout.setVisibility(View.GONE);
					topLayout.setVisibility(View.GONE);
					break;
				}
				// Refreshes the seek bar and time label only while playing. A position of 75400 ms
				// gives formatSeconds(75).
				case MSG_TIME: {
					if(mVideoView!=null && mVideoView.isPlaying()) {
						int duration = mVideoView.getCurrentPosition();
						seekBar.setProgress(duration);
						String timePostionStr = TimeUtils.formatSeconds(duration/1000);
						timePositionTv.setText(timePostionStr);
					}
					// Reschedules itself whether or not the video is playing. The loop ends only
					// when onPause removes MSG_TIME.
					mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000);
					break;
				}
				case MSG_CLOSE:
					finish();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * requestWindowFeature has to come before setContentView, because Android rejects window
	 * features once content has been added.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    // 去除标题区域
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // 全屏
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoview);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		mVideoView = (VideoView) findViewById(R.id.vv_videoview);
		mControllerLayout = (LinearLayout) findViewById(R.id.layout_video_controller);
		topLayout = (RelativeLayout) findViewById(R.id.layout_top);
		view_bg = findViewById(R.id.view_bg);
		timePositionTv = (TextView) findViewById(R.id.tv_current_time);
		playIv = (ImageView) findViewById(R.id.iv_play);
		playIv.setOnClickListener(this);
		videoViewLayout = (RelativeLayout) findViewById(R.id.layout_video_view);

		exitFullScreenIv = (ImageView) findViewById(R.id.iv_full_screen);
		exitFullScreenIv.setOnClickListener(this);
        mCancelIv = (ImageView) findViewById(R.id.iv_cancel_play);
        mCancelIv.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(onSeekChangeListener);
		Intent intent = getIntent();
		url = intent.getStringExtra("board_url");
		boardId = intent.getStringExtra("board_id");
		// The "paused" extra is inverted, so a missing extra means play.
		isPlay = !intent.getBooleanExtra("paused", false);
		// For example, 12.5 seconds becomes play(12500).
		currentTime = intent.getDoubleExtra("board_current_time",0.0);
		type = intent.getIntExtra("mp4_play_type", 0);

		Debug.e("mVideoView", "currentTime js send to java : " + currentTime);

		// For an empty or null URL the activity shows a toast and finishes, and the flag is
		// cleared so onDestroy posts no InnerPlayEvent.
		if(TextUtils.isEmpty(url)) {
			AppUtils.showTextToast(this, "\u767d\u677f\u7f51\u5740\u4e3a\u7a7a");
			mIsResultActivityNeedResumePlay = false;
			finish();
		} else {
			play((int)(currentTime*1000));
		}
		videoViewLayout.setOnClickListener(this);
		// The controllers start visible and hide after 3 seconds unless a tap reschedules or
		// cancels the hide.
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 3000);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
	}

    /**
     * Builds the intent that onDestroy forwards. Its position is in seconds, so 83250 ms becomes
     * 83.25, and its paused value is !isPlay.
     */
    public void onCancelFullScreenClicked(View view){
		intent = new Intent();
		intent.putExtra("board_url",url);
		intent.putExtra("board_id",boardId);
		intent.putExtra("paused",!isPlay);
		if (mVideoView != null){
			intent.putExtra("board_current_time",mVideoView.getCurrentPosition()/1000.0);
		}
		// Only this path sets the flag to true, and it also sets intent, so onDestroy never
		// forwards a null intent.
		mIsResultActivityNeedResumePlay = true;
		finish();
	}
	
	@Override
	public void onClick(View view) {
		if (view == playIv) {
			// 进行暂停播放的切换，并设置相应的播放按钮的图片
			pause();
		} else if(view == videoViewLayout) {
			// A tap on the video area toggles the bottom controller and the top bar together.
			if (mControllerLayout.getVisibility()!=View.VISIBLE) {
				mControllerLayout.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
			} else {
				mControllerLayout.setVisibility(View.GONE);
				topLayout.setVisibility(View.GONE);
			}
			// The 3-second hide is rescheduled only when the bars are now shown and the video
			// plays. While paused they stay until tapped.
			if (mControllerLayout.getVisibility()==View.VISIBLE&&mVideoView!=null&&mVideoView.isPlaying()) {
				if(mHandler.hasMessages(MSG_HIDE_CONTROLLER))
					mHandler.removeMessages(MSG_HIDE_CONTROLLER);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 3000);
			}
		}  else if(view == exitFullScreenIv) {
			onCancelFullScreenClicked(null);
		} else if (view == mCancelIv) {
            // Cancel posts CloseWb with the board id and finishes 500 ms later without an
            // InnerPlayEvent.
            mIsResultActivityNeedResumePlay = false;
            EventBus.getDefault().post(new CloseWb(boardId));
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE, 500);
        }
	}

	/**
	 * Sets the path and starts playback, then registers listeners that run once the video is
	 * prepared, completes or fails.
	 */
	protected void play(final int msec) {
		mVideoView.setVideoPath(url);
		mVideoView.start();
		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						view_bg.setBackgroundResource(R.color.black_20_transparent);
						timePositionTv.setVisibility(View.VISIBLE);
						mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
							int duration;
							int currentPosition;
							public void onBufferingUpdate(MediaPlayer mp, int percent) {
								duration = mVideoView.getDuration();
								// Buffered share mapped to milliseconds: 40 percent of 200000 ms
								// gives 80000. percent*duration is int arithmetic, so it stays
								// exact only while that product fits in an int.
								seekBar.setSecondaryProgress(percent*duration/100);
								currentPosition = mVideoView.getCurrentPosition();
								if(mVideoView.isPlaying())
								{
									seekBar.setProgress(currentPosition);
									String timePostionStr = TimeUtils.formatSeconds(currentPosition/1000);
									timePositionTv.setText(timePostionStr);
								}
							}
						});
						// msec is applied here, after preparation, because seeking before the
						// media is prepared has no effect to rely on.
						mVideoView.seekTo(msec);
						Debug.i("mVideoView", "seek to : " + msec/1000);
						progressBar.setVisibility(View.GONE);
						// start() was already called in play, so a paused request is applied by
						// pausing right after preparation.
						if (isPlay)
							playIv.setBackgroundResource(R.drawable.pause);
						else {
							playIv.setBackgroundResource(R.drawable.play);
							mVideoView.pause();
						}
						String timePostionStr = TimeUtils.formatSeconds(msec/1000);
						timePositionTv.setText(timePostionStr);
						// The maximum is the duration in milliseconds, so every seek-bar progress
						// value is a position in milliseconds.
						seekBar.setMax(mVideoView.getDuration());
						String time = TimeUtils.formatSeconds(mVideoView.getDuration()/1000);
						Debug.i("setMax","seekTo : " + msec + " duration : " + mVideoView.getDuration()/1000.0 + " durationStr : " + time);
					}
				});

		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						// 播放完成后自动返回
						VideoViewActivity.this.setResult(RESULT_OK);
						mIsResultActivityNeedResumePlay = false;



						VideoViewActivity.this.finish();
					}
				});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The first error restarts playback from 0; returning true keeps VideoView from
				// calling the completion listener, which would finish this activity. A later error
				// returns false, so VideoView shows its error and its OK finishes this activity.
				if (mRetriedAfterError) {
					return false;
				}
				mRetriedAfterError = true;
				VideoViewActivity.this.play(0);
				return true;
			}

		});
	}

	/**
	 * Rewinds in place while playing; otherwise reloads the URL from position 0.
	 */
	protected void replay() {
		if (mVideoView != null && mVideoView.isPlaying()) {

			mVideoView.seekTo(0);

		} else {
			play(0);
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		// Pauses the view directly and leaves isPlay unchanged, so onResume can tell whether to
		// restart.
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		// Stops the one-second refresh loop, which onResume starts again.
		mHandler.removeMessages(MSG_TIME);
		Debug.i("VideoView", "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// The first resume leaves playback alone; later resumes call the toggle, which restarts
		// the video only if it was playing when onPause paused it.
		if(!isStart) {
			if (isPlay)
				pause();
		} else {
			isStart = false;
		}
		// Starts the MSG_TIME loop each time the activity resumes.
		mHandler.sendEmptyMessage(MSG_TIME);
		Debug.i("VideoView", "onResume");
		super.onResume();
	}
	
	/**
	 * Toggles playback. Pausing cancels the pending hide so the controls stay visible, and
	 * starting schedules a new 3-second hide.
	 */
	protected void pause() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			playIv.setBackgroundResource(R.drawable.play_normal);
			mVideoView.pause();

			isPlay = false;

			if(mHandler.hasMessages(MSG_HIDE_CONTROLLER))
				mHandler.removeMessages(MSG_HIDE_CONTROLLER);

		} else if (mVideoView != null) {
			mVideoView.start();
			isPlay = true;

			if(mHandler.hasMessages(MSG_HIDE_CONTROLLER))
				mHandler.removeMessages(MSG_HIDE_CONTROLLER);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 3000);
			playIv.setBackgroundResource(R.drawable.pause);
		}
	}

	@Override
	protected void onStop() {
		// stopPlayback runs only if the video is still playing here, which it normally is not
		// after onPause.
		stop();
		Debug.i("VideoView", "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Debug.i("zt", "videoveiw-onDestroy");

		// True only after the exit-full-screen path, so cancel, back, completion and an empty URL
		// post nothing.
		if(mIsResultActivityNeedResumePlay){
			InnerPlayEvent event = new InnerPlayEvent();
			event.intent = intent;
			EventBus.getDefault().post(event);
		}

		super.onDestroy();
	}
	
	 protected void stop() {
	        if (mVideoView != null && mVideoView.isPlaying()) {
	            mVideoView.stopPlayback();
	        }
         
	    }

	/**
	 * Only logs the new orientation; the layout is not changed.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检测屏幕的方向：纵向或横向
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏
			Debug.i("zt", "\u5f53\u524d\u4e3a\u7ad6\u5411");
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏
			Debug.i("zt", "\u5f53\u524d\u4e3a\u6a2a\u5411");
		}
	}

	private SeekBar.OnSeekBarChangeListener onSeekChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress is a position in milliseconds because the maximum was set to the duration.
			int progress = seekBar.getProgress();
			if (mVideoView != null) {
				try {
					// onStartTrackingTouch paused the video, so it restarts here only when isPlay
					// says it was meant to be playing.
					if(isPlay) {
						mVideoView.seekTo(progress);
						mVideoView.start();
					} else {
						mVideoView.seekTo(progress);
					}
				} catch (Exception e) {
					Debug.e("zt", "onSeekBarTrackingStopped");
				}
				String timePostionStr = TimeUtils.formatSeconds(progress/1000);
				timePositionTv.setText(timePostionStr);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (mVideoView != null) {
				try {
					mVideoView.pause();
				} catch (Exception e) {
					Debug.e("VideoView Activity", "onSeekBarTrackingStart");
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	/**
	 * Reads the system auto-rotate setting; a value of 1 means rotation is allowed, and 0 is the
	 * default when it is unset.
	 */
	private void setState() {
		int state = Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
        isAllowRotate = state == 1;
    }

    /**
     * Flips the system auto-rotate setting and the cached flag together. Writing Settings.System
     * requires the WRITE_SETTINGS permission.
     */
    private void openOrCloseRotate() {
		// 打开或关闭重力加速度传感器（可以设置是否允许屏幕的方向可以旋转）
		if (isAllowRotate) {
			Settings.System.putInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			isAllowRotate = false;
		} else {
			Settings.System.putInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 1);
			isAllowRotate = true;
		}
	}

	/**
	 * When set, onDestroy forwards the result intent in an InnerPlayEvent.
	 */
	private boolean mIsResultActivityNeedResumePlay = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Back behaves like cancel: it posts CloseWb and schedules a finish in 500 ms. The key
	    // event still goes to super for the default back handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
                mIsResultActivityNeedResumePlay = false;
				EventBus.getDefault().post(new CloseWb(boardId));
				mHandler.sendEmptyMessageDelayed(MSG_CLOSE, 500);
	    }
	    return super.onKeyDown(keyCode,event);
    }
}
