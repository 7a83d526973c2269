/*
 * Fragment that plays back a recorded whiteboard. onCreateView binds the views and starts
 * WBReadingFileService with a receiver and the index and audio paths. PlayerHandler then drives
 * the canvas, progress bar, time labels and control visibility from the messages it gets. Playback
 * state shared with the handler lives in package-visible fields: positions in seconds, scale,
 * duration and finished. onDestroy releases the service and drops pending messages.
 */
package com.melravan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melravan.service.WBReadingFileService;
import com.melravan.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PlayerFragment extends Fragment {
	PlayerCanvas canvas = null;
	public ImageView controller;
	public SeekBar progressBar;
	public TextView leftTime;
	public TextView rightTime;
	private ImageView backButton;
	ImageView pauseButton;

	/**
	 * Both are in whole seconds; PlayerHandler compares them to decide when to fade the controls.
	 */
	public long lastPosition = 0L;
	public long position = 0L;
	/**
	 * Factor from the recorded coordinates to this canvas, set in PlayerHandler.watchForDuration;
	 * 1.0 until then.
	 */
	float scale = 1.0f;
	long duration = 0;
	/**
	 * Set once a progress report passes the duration; finishActivity turns it into RESULT_OK.
	 */
	boolean finished = false;
	LinearLayout topLayout;
	RelativeLayout maskLayout;
	RelativeLayout playerLayout;
	ProgressBar loadingBar;

	SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
	/**
	 * Fades from fully opaque to fully transparent.
	 */
	Animation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
	/**
	 * Created with the fragment, so the receiver below can be built with it before any view
	 * exists.
	 */
	public PlayerHandler handler = new PlayerHandler(this);
    private ReadingMsgReceiver msgReceiver = new ReadingMsgReceiver(this, handler);
    private View.OnClickListener clickListener = new PlayControlListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.player_board, container, false);

		// Times are elapsed durations, so they must not be shifted by the device time zone
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		canvas = (PlayerCanvas)view.findViewById(R.id.canvas);
		topLayout = (LinearLayout)view.findViewById(R.id.topLayout);
		maskLayout = (RelativeLayout)view.findViewById(R.id.filterMask);
		playerLayout = (RelativeLayout)view.findViewById(R.id.playerLayout);
		controller = (ImageView)view.findViewById(R.id.controller);
		progressBar = (SeekBar)view.findViewById(R.id.playerProgress);
		leftTime = (TextView)view.findViewById(R.id.leftTv);
		rightTime = (TextView)view.findViewById(R.id.rightTv);
		backButton = (ImageView)view.findViewById(R.id.back);
		pauseButton = (ImageView)view.findViewById(R.id.playerPause);
		loadingBar = (ProgressBar)view.findViewById(R.id.progress) ;


		// A null listener still makes these views clickable, so taps on them are consumed and not
		// passed to views behind them.
		topLayout.setOnClickListener(null);
		playerLayout.setOnClickListener(null);

		controller.setOnClickListener(clickListener);
		backButton.setOnClickListener(new PlayerBackListener(this));
		maskLayout.setOnClickListener(new PlayerClickListener(this));
		pauseButton.setOnClickListener(clickListener);
		
		// Disabled, so the user cannot drag the bar; it only shows progress.
		progressBar.setEnabled(false);
		Context context = getActivity();
		
		// The service is started with the read action, and the receiver in the extras carries the
		// fragment and its handler.
		Intent serviceIntent = new Intent(context, WBReadingFileService.class);
		serviceIntent.setAction("com.melravan.service.action.read");
		Bundle wbInfoBundle = new Bundle();
		wbInfoBundle.putParcelable("receiver", msgReceiver);
        wbInfoBundle.putString("index", Utils.getWBFilePath());
        wbInfoBundle.putString("audio", Utils.getMp3FilePath());
        serviceIntent.putExtras(wbInfoBundle);
        context.startService(serviceIntent);

        // Two seconds long, and fillAfter keeps the views transparent after the fade ends instead
        // of snapping back.
        fadeAnimation.setDuration(2000);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(new FadeAnimationListener(this));
		return view;
	}

	
	/**
	 * Finish Activity
	 */
	protected final void finishActivity() {
		// Finished playback reports RESULT_OK; leaving early reports RESULT_CANCELED.
		if (finished) {
			getActivity().setResult(Activity.RESULT_OK);
		} else {
			getActivity().setResult(Activity.RESULT_CANCELED);
		}
		
		getActivity().finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		canvas.onResume();
	}
	
	@Override
	public void onPause() {
		// The canvas is paused before super.onPause, the reverse of the order in onResume.
		canvas.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The service is reached through its static instance and may already be gone, hence the
		// null check.
		WBReadingFileService service = WBReadingFileService.getInstance();
		if (service != null) {
			service.release();
		}
		
		if (handler != null) {
			// A null token removes all pending callbacks and messages, so none of them reach views
			// after destruction.
			handler.removeCallbacksAndMessages(null);
		}
		
		super.onDestroy();
	}

	public final PlayerCanvas getCanvas() {
		return canvas;
	}
}
