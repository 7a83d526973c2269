/*
 * Entry activity for the whiteboard. onCreate checks external storage, reads the mode and file
 * paths from the intent, stores the paths in Utils, and puts the fragment matching the mode into
 * the content view. For the drawing mode it may also start a once-a-second timer task. Saved state
 * and the back key are forwarded to the current fragment, or its canvas, depending on whether it
 * is a DrawFragment or a PlayerFragment.
 */
package com.melravan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.melravan.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class WhiteBoardActivity extends FragmentActivity implements AndroidFragmentApplication.Callbacks {
	public Fragment fragment;
	private int viewMode;
	private String wbFilePath = null;
	private String audioPath = null;
	private String screenPath = null;
	private String imagePath = null;
	private long uploadTime = 0;
	/**
	 * Whole seconds taken from the uploadtime extra in drawing mode.
	 */
	long elapsedSeconds = 0 ;
	Timer timer = new Timer();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xxb_wb_main);
		// Without external storage no fragment is created; the dialog cannot be dismissed and its
		// only button goes to ExitDialogListener.
		if (!Utils.hasExternStorage()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("没有SD卡不能使用白板功能").setCancelable(false)
					.setPositiveButton("退出", new ExitDialogListener(this));

			builder.show();
		} else {
			
			// Keeps the screen on, shows the activity full screen, and dismisses the keyguard.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			final Intent intent = getIntent(); 
			viewMode = intent.getIntExtra("viewMode", -1);
			wbFilePath = intent.getStringExtra("index");
			audioPath = intent.getStringExtra("audio");
			imagePath = intent.getStringExtra("image");
			screenPath = intent.getStringExtra("screen");
			uploadTime =intent.getLongExtra("uploadtime",0l);
			// Paths are stored before the fragment is created; PlayerFragment, for example, reads
			// the index and audio paths from Utils when its view is made.
			Utils.setWhiteBoardFilePath(wbFilePath, audioPath, screenPath, imagePath);
			// Mode 0 draws, 1 plays back, 2 records audio and 3 plays audio; a missing extra gives
			// -1, and like any other value it leaves fragment null.
			switch (viewMode) {
			case 0:
				fragment = new DrawFragment();
				Utils.deleteLocalWBFile(this);
				// For example, an uploadtime of 125000 gives 125 seconds, which is over 120 and
				// schedules the task at once and then every 1000 ms; 120000 schedules nothing.
				elapsedSeconds = uploadTime / 1000 ;
				if (elapsedSeconds > 120 ) {
					timer.schedule(timerTask, 0, 1000);
				}
				break;
			case 1:
				fragment = new PlayerFragment();
				break;
			case 2:
				
				fragment = new AudioRecFragment();
				break;
			case 3:
				
				fragment = new AudioPlayFragment();
				break;
			default:
				break;
			}
			if (fragment != null) {
				// commitAllowingStateLoss commits even after the state has been saved instead of
				// throwing.
				getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
			}

		}
		
	}


	/**
	 * Field initializers run at construction, before onCreate, so the task exists when it is
	 * scheduled.
	 */
	private TimerTask timerTask = new ReadTimeTask(this);
	@Override
	protected void onDestroy() {
		if (timer != null) {
			// Cancelling stops any further runs of the scheduled task once the activity is gone.
			timer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only these two fragment types keep canvas state; a null canvas, when the view does not
		// exist yet, is skipped.
		if (fragment instanceof DrawFragment) {
			final DrawingCanvas canvas = ((DrawFragment) fragment).getCanvas();
			if (canvas != null) {
				canvas.restoreState(savedInstanceState);
			}
		} else if (fragment instanceof PlayerFragment) {
			final PlayerCanvas canvas = ((PlayerFragment) fragment).getCanvas();
			if (canvas != null) {
				canvas.restoreState(savedInstanceState);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (fragment instanceof DrawFragment) {
			final DrawingCanvas canvas = ((DrawFragment) fragment).getCanvas();
			if (canvas != null) {
				canvas.saveState(savedInstanceState);
			}
		} else if (fragment instanceof PlayerFragment) {
			final PlayerCanvas canvas = ((PlayerFragment) fragment).getCanvas();
			if (canvas != null) {
				canvas.saveState(savedInstanceState);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back in drawing mode goes to onBackKeyDown, and in playback mode it finishes with a
			// result. The audio modes get nothing here.
			if (fragment instanceof DrawFragment) {
				((DrawFragment) fragment).onBackKeyDown();
			} else if (fragment instanceof PlayerFragment) {

				((PlayerFragment) fragment).finishActivity();
			}
		}
		// Every key, back included, is reported as not handled.
		return false;
	}

	@Override
	public void exit() {
	}
}
