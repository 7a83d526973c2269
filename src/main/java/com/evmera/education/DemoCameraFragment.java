/*
 * Builds a photo-capture screen on top of CameraFragment. It inflates a layout of shutter, album,
 * flash, guide and cancel controls, places the superclass's preview view inside it, and sends user
 * actions and camera results to a TakePhotoCallback that setCallback must supply before any click
 * or capture. The inner CameraEvents handler tunes preview parameters, records focus outcomes and
 * forwards captured JPEG bytes. The click handler, the focus callbacks and the delayed messages
 * posted to handler share a small focus state machine (focusing, succeeded, failed). A shutter tap
 * captures only after focus has succeeded; otherwise it refocuses or marks the photo as pending.
 * The static parameters field keeps the last adjusted Camera.Parameters so that focus-mode
 * switches can reapply them, and onPause clears it.
 */
package com.evmera.education;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmera.education.camera.CameraEventHandler;
import com.evmera.education.camera.CameraFragment;
import com.evmera.education.camera.CameraSettings;
import com.evmera.education.camera.CameraUtils;
import com.evmera.education.camera.CameraView;
import com.evmera.education.camera.error.CameraError;
import com.evmera.education.util.CameraHelper;
import com.evmera.education.util.LogUtil;
import com.education.evmera.R;

public class DemoCameraFragment extends CameraFragment implements
		View.OnClickListener {

	/**
	 * Codes dispatched by handler's switch. The tip-hiding message uses the literal 2, and further
	 * codes (4, 5, 7) are declared lower down, so a new code must avoid all of these values.
	 */
	private static final int MSG_NONE = 0;
	private static final int MSG_LOADING_ANIMATION = 1;
	private static final int MSG_FINISH_ANIMATION = 3;
	private static final int MSG_TAKE_PHOTO = 6;
	private static final int MSG_RESET_AFTER_PHOTO = 8;

	public static final int CAMERA_REQUEST_CODE = 102;

	ImageView takePhotoButton;
	ImageView openAlbumButton;
	CameraView cameraView;
	View shutterView;
	RelativeLayout finishLayout;
	private ImageView flashToggleButton;
	private ImageView cancelButton;
	private CameraEvents cameraEvents;
	private boolean photoTaken = false;
	/**
	 * Read by adjustPreviewParameters: 0 turns the flash off, 1 picks torch or on, and 2 picks
	 * red-eye or auto. The flash button only cycles this value between 0 and 1.
	 */
	private int flashMode = 0;

	/**
	 * Evaluated once, when the instance is constructed.
	 */
	public boolean hasCamera = Camera.getNumberOfCameras() > 0;
	String reservedValue = null;
	String focusMode = null;

	/**
	 * Argument key written by newInstance and read by useFrontCamera.
	 */
	private static final String USE_FFC_EXTRA = "com.commonsware.cwac.camera.demo.USE_FFC";
	/**
	 * Static, so it is shared by every instance. It is set in adjustPreviewParameters and nulled
	 * in onPause, and applyFocusMode does nothing while it is null.
	 */
	static Camera.Parameters parameters;

	private static final String TAG = DemoCameraFragment.class.getName();

	private TextView loadingText;
	private Animation tipAnimation;
	private RelativeLayout leftLayout;
	private ImageView tipImage;
	private ImageView guideButton;

	private FrameLayout focusContainer;
	private ImageView focusIndicator;

	protected static final int MSG_RESERVED = 4;

	protected static final int MSG_FOCUS = 5;
	protected static final int MSG_RESET_FOCUS = 7;

	/**
	 * Set by onAutoFocusMovingCallback. While it is true, showFocusIndicator skips tap-mode
	 * requests.
	 */
	private boolean autoFocusMoving;
	/**
	 * Consecutive single-shot focus failures. It is reset on success, on reaching 2, and when the
	 * shutter is tapped in the failed state.
	 */
	private int mFocusFailCount;
	/**
	 * Focus mode chosen when the preview was adjusted. onAutoFocus uses it to decide whether to
	 * switch back to continuous focus.
	 */
	private String dgLastFocusMode;

	/**
	 * getHostActivity casts the host activity to this type, so an activity that does not implement
	 * it causes a ClassCastException there.
	 */
	public static interface SingleShotMode {
		public boolean isSingleShotMode();

		public void setSingleShotMode(boolean mode);
	}

	public class CameraEvents extends CameraEventHandler {
		boolean handled = false;

		public CameraEvents(Context ctxt) {
			super(ctxt);
		}

		public DemoCameraFragment getFragment() {
			return DemoCameraFragment.this;
		}

		@Override
		public boolean useFrontCamera() {
			// Reads the flag stored by newInstance. A fragment built without newInstance has null
			// arguments, and this line would then throw.
			return (getArguments().getBoolean(USE_FFC_EXTRA));
		}

		@Override
		public void onSaveImage(CameraSettings cs, byte[] jpeg, int mirror,
				boolean isAutoFocused) {

			LogUtil.debug("saveImage", "saveImage");

			// Captured bytes are dropped when no callback has been set.
			if (mCallback != null) {
				mCallback.onTakePhotoSuccess(jpeg, mirror, isAutoFocused);
			}

		}

		@Override
		public void onAutoFocusAvailable() {

			LogUtil.debug(TAG, "autoFocusAvailable");
			// Together with the rapid-tap check, this flag gates every capture started from the
			// shutter button.
			autoFocusAvailable = true;

		}

		@Override
		public void onAutoFocusUnavailable() {
			LogUtil.debug(TAG, "autoFocusUnavailable");
			autoFocusAvailable = false;

		}

		@Override
		public void showFinishLayout() {
			finishLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCameraError(CameraError e) {

			// The failure is reported only while the fragment is still attached. A null error is
			// reported as an empty message, then a long toast is shown and the activity is
			// finished.
			super.onCameraError(e);

			Activity activity = getActivity();

			if (activity != null) {

				if (e != null) {

					mCallback.onCameraFail(e.toString());
				} else {
					mCallback.onCameraFail("");
				}

				Toast.makeText(
						activity,
						"对不起，您暂时不能使用摄像头，请开启权限或者卸载后重装使用!",
						Toast.LENGTH_LONG).show();

				activity.finish();
			}

		}

		@Override
		public Camera.Parameters adjustPreviewParameters(Camera.Parameters p) {
			LogUtil.debug("adjustPreviewParameters", "doing");

			// Worked case: with flashMode 1, findFlashMode is asked for torch first and then on. A
			// null result leaves the flash mode untouched.
			String mode = "off";

			if (flashMode == 0) {
				mode = "off";
			} else if (flashMode == 1) {
				mode = CameraUtils.findFlashMode(p, Camera.Parameters.FLASH_MODE_TORCH,
						Camera.Parameters.FLASH_MODE_ON);
			} else if (flashMode == 2) {
				mode = CameraUtils.findFlashMode(p,
						Camera.Parameters.FLASH_MODE_RED_EYE,
						Camera.Parameters.FLASH_MODE_AUTO);
			}

			if (mode != null) {
				p.setFlashMode(mode);
			}

			// Preference order is continuous-picture, continuous-video, auto, then fixed. If none
			// of these is found, tap-to-focus is disabled through focusEnabled.
			focusMode = CameraUtils.findFocusMode(p,
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
					Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_FIXED);

			dgLastFocusMode = DemoCameraFragment.this.focusMode;

			if (focusMode == null) {
				focusEnabled = false;
			}
			LogUtil.debug("autofocus mode", focusMode);
			if (focusMode != null) {
				p.setFocusMode(focusMode);
			}

			// Keeps the adjusted parameters for later focus-mode switches. initState then marks
			// focus as succeeded and clears any pending photo, so a fresh preview accepts the
			// first tap at once.
			parameters = p;

			initState();

			return (super.adjustPreviewParameters(p));

		}

		@Override
		public void onAutoFocus(boolean autoFocusSuccess, Camera camera) {

			super.onAutoFocus(autoFocusSuccess, camera);

			// On success: mark the state, restore the icons and clear the failure count. A pending
			// photo is taken 250 ms later. Unless the adjusted mode was plain auto, continuous
			// focus is restored.
			if (autoFocusSuccess) {
				LogUtil.debug(TAG, "onAutoFocus success");
				focusState = STATE_FOCUSE_SUC;
				takePhotoButton.setImageResource(R.drawable.selector_camera_lib);
				mFocusFailCount = 0;
				focusIndicator.setImageResource(R.drawable.touch_focus_x_sucess);

				if (takePhotoPending) {

					takePictureDelayed();
				}

				if (dgLastFocusMode == null
						|| !dgLastFocusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
					applyFocusMode(1);
				}
			} else if (!autoFocusSuccess) { // failed
				LogUtil.debug(TAG, "onAutoFocus failed");
				focusState = STATE_FOCUSE_FAIL;
				takePhotoButton.setImageResource(R.drawable.ic_camera_focus_fail);
				focusIndicator.setImageResource(R.drawable.touch_focus_x_fail);
				// Trace: the first failure sets the count to 1 and retries a centered focus after
				// 250 ms. A second failure reaches 2, resets the count to 0, returns to continuous
				// focus and shows a toast. The count therefore never exceeds 2.
				mFocusFailCount++;
				if (mFocusFailCount < 2) {
					LogUtil.error("mFocusFailConut", "" + mFocusFailCount);
					retryFocus();
				} else if (mFocusFailCount == 2) {
					mFocusFailCount = 0;

					applyFocusMode(1);
					Toast.makeText(getActivity(), "对焦失败，请调整位置后重试",
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onAutoFocusMoving(boolean start, Camera camera) {
			// Only the start of a movement matters. It marks focusing and animates a centered
			// indicator in moving mode, and the end of that animation triggers
			// cameraView.autoFocus.
			if (start) {
				LogUtil.debug(TAG, "onAutoFocusMoving");
				focusState = STATE_FOUCSE_ING;
				showFocusIndicator(0, 0, MODE_MOVING);
			}
		}

		@Override
		public void onMovingAutoFocusResult(boolean success) {
			// Unlike onAutoFocus, a failure here retries without touching mFocusFailCount, so it
			// can repeat without limit.
			if (success) {
				LogUtil.debug(TAG, "OnMovingAutoFocusIsSuccess success");
				focusIndicator.setImageResource(R.drawable.touch_focus_x_sucess);
				focusState = STATE_FOCUSE_SUC;

				if (takePhotoPending) {

					takePictureDelayed();
				}

			} else if (!success) { // failed
				LogUtil.debug(TAG, "OnMovingAutoFocusIsSuccess failed");
				focusState = STATE_FOCUSE_FAIL;
				focusIndicator.setImageResource(R.drawable.touch_focus_x_fail);

				retryFocus();

			}
		}

		@Override
		public void onFocusUnavailable() {
			// With no focus available, focus is treated as succeeded, so shutter taps capture
			// immediately.
			applyFocusMode(1);
			focusState = STATE_FOCUSE_SUC;
			LogUtil.debug("不能对焦", "不能对焦");

		}

		@Override
		public void onAutoFocusMovingCallback(boolean isFocusMoving) {
			LogUtil.debug(TAG, "haveOnAutoFocusMovingCallBack");
			autoFocusMoving = isFocusMoving;

			super.onAutoFocusMovingCallback(isFocusMoving);
		}

	}

	public static DemoCameraFragment newInstance(boolean useFFC) {
		DemoCameraFragment f = new DemoCameraFragment();
		Bundle args = new Bundle();

		args.putBoolean(USE_FFC_EXTRA, useFFC);
		f.setArguments(args);

		return (f);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reports page start when shown and page end when hidden. Showing also re-enables the
		// controls that a capture disabled.
		super.onHiddenChanged(hidden);

		if (mCallback != null) {
			if (!hidden) {
				mCallback.onUmengPageStart("CameraFragment");
			} else {
				mCallback.onUmengPageEnd("CameraFragment");
			}
		}

		if (!hidden) {
			setViewsClickable(true);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.debug(TAG, "onCreate");

		cameraEvents = new CameraEvents(getActivity());

		// The events handler is wrapped in an enabled host built from the builder and passed to
		// the superclass.
		setHost(new CameraEventHandler.Builder(cameraEvents)
				.setEnabled(true).build());
	}

	private CameraHelper.TakePhotoCallback mCallback;

	public void setCallback(CameraHelper.TakePhotoCallback callback) {
		mCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The superclass view is the camera preview. It is added into the R.id.camera container of
		// the separately inflated layout.
		cameraView = (CameraView) super.onCreateView(inflater, container,
				savedInstanceState);
		View view = inflater.inflate(R.layout.take_pic, container, false);

		view.findViewById(R.id.camera_right).setOnClickListener(this);

		takePhotoButton = (ImageView) view.findViewById(R.id.take_photo_iv);
		shutterView = view.findViewById(R.id.vShutter);

		guideButton = (ImageView) view.findViewById(R.id.guideriv);
		finishLayout = (RelativeLayout) view.findViewById(R.id.rl_take_finish);
		guideButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		loadingText = (TextView) view.findViewById(R.id.open_album_iv_donghua);
		leftLayout = (RelativeLayout) view.findViewById(R.id.camera_left);
		tipImage = (ImageView) view.findViewById(R.id.tishiiv);

		openAlbumButton = (ImageView) view.findViewById(R.id.open_album_iv);
		openAlbumButton.setOnClickListener(this);

		flashToggleButton = (ImageView) view
				.findViewById(R.id.flash_toggle_iv);
		flashToggleButton.setOnClickListener(this);

		cancelButton = (ImageView) view.findViewById(R.id.take_pic_cancel);

		focusContainer = (FrameLayout) view.findViewById(R.id.auto_focus_al);

		cancelButton.setOnClickListener(this);

		ViewGroup previewContainer = (ViewGroup) view
				.findViewById(R.id.camera);

		previewContainer.addView(cameraView);

		cameraView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Focuses at the lift point when tap focus is enabled. A lift at exactly (0,0)
				// would be shown centered, because showFocusIndicator treats (0,0) as the center.
				// The listener returns true for every event, so all touches on the preview are
				// consumed.
				if (event.getAction() == MotionEvent.ACTION_UP && focusEnabled) {
					focusAt((int) event.getX(), (int) event.getY(), MODE_FOCUS);
				}

				return true;
			}
		});

		// The loading animation starts after 1500 ms and the tip is hidden at 2500 ms, so that
		// animation runs about one second before it is cleared.
		Message msg = new Message();
		msg.what = MSG_LOADING_ANIMATION;
		handler.sendMessageDelayed(msg, 1500);

		// hides the tip image
		Message msg1 = new Message();
		msg1.what = 2;
		handler.sendMessageDelayed(msg1, 2500);

		return view;

	}

	/**
	 * Runs delayed UI updates and focus actions
	 */

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Late messages are dropped once the activity is gone or finishing, because every
			// branch touches views or the activity.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MSG_LOADING_ANIMATION:
				Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.loading_camera);
				loadingAnimation.setFillAfter(true);
				tipImage.startAnimation(loadingAnimation);
				loadingAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Only when the loading animation ends do the album button appear and the
						// shutter and cancel buttons become enabled.
						loadingText.setVisibility(View.GONE);
						openAlbumButton.setVisibility(View.VISIBLE);
						takePhotoButton.setEnabled(true);
						cancelButton.setEnabled(true);
					}
				});
				break;
			case 2:
				tipImage.clearAnimation();
				tipImage.setVisibility(View.INVISIBLE);
				break;

			case MSG_FOCUS:
				focusAt(0, 0, MODE_FOCUS);
				break;
			case MSG_TAKE_PHOTO:

				takePicture();
				break;

			case MSG_RESET_FOCUS:
				showFocusIndicator(0, 0, MODE_MOVING);
				break;

			case MSG_RESET_AFTER_PHOTO:

				// Refocuses only if focus has left the succeeded state. resetFocus ignores the
				// focusing guard that focusAt applies.
				if (STATE_FOCUSE_SUC != focusState) {
					resetFocus(0, 0, MODE_FOCUS);
				}

				break;

			case MSG_FINISH_ANIMATION:
				// Removes the current indicator view and hides it.
				focusContainer.removeAllViews();
				focusIndicator.setVisibility(View.GONE);
				LogUtil.warn("动画完成", "动画完成");
				break;
			default:
				break;
			}
		}

	};

	SingleShotMode getHostActivity() {
		SingleShotMode theActivity = (SingleShotMode) getActivity();

		return (theActivity);
	}

	boolean isPhotoTaken() {
		return (photoTaken);
	}

	Camera.Size pictureSize = null;

	public Camera.Size getPictureSize() {
		return pictureSize;
	}

	/**
	 * Marks photoTaken, which blocks further shutter captures until resetAfterPhoto runs. It then
	 * sizes the picture from the display dimensions and the camera settings.
	 */
	void takePicture() {

		LogUtil.debug("takeSimplePicture_demo", "takeSimplePicture_demo");
		mCallback.takePhotoDidHappen();

		photoTaken = true;

		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		CameraSettings csb = new CameraSettings(super.getHost());

		int frontCameraId = CameraUtils.findCameraId();

		// Any id other than -1 replaces the camera id in the settings.
		if (frontCameraId != -1) {
			csb.setCameraId(frontCameraId);
		}

		pictureSize = choosePictureSize(csb, width, height);

		// When no picture size can be chosen, the activity is finished and nothing is captured.
		if (pictureSize == null) {
			getActivity().finish();
			return;
		}

		// For example, a 1080x1920 display logs a ratio of 0.5625.
		Log.e("The current mobile phone w/h ratio=", width / (double) height
				+ "");
		Log.e("The appointed picture size width=", pictureSize.width + "");
		Log.e("The appointed picture size height=", pictureSize.height + "");
		Log.e("The appointed picture ratio=",
				pictureSize.width / (double) pictureSize.height + "");

		capturePicture(csb, width, height);
	}

	@Override
	public void onClick(View v) {
		LogUtil.debug("onClick", "onClick");
		int id = v.getId();
		if (id == R.id.take_photo_iv) {

			// The shutter flash runs on every tap, even when no capture follows.
			animateShutter();

			if (!isRapidTap() && autoFocusAvailable) {
				LogUtil.debug("onClick", "mFocusState" + focusState);
				if (!photoTaken) {

					LogUtil.debug("检测状态", "doing");

					if (focusState == STATE_FOCUSE_SUC) {

						LogUtil.debug("STATE_FOCUSE_SUC", "STATE_FOCUSE_SUC");

						// Disabling the views also stops the shutter and focus animations that
						// were just started.
						setViewsClickable(false);

						takePicture();

					} else if (focusState == STATE_FOCUSE_FAIL) {
						Toast.makeText(getActivity(), "对焦失败，请调整位置后重试",
								Toast.LENGTH_LONG).show();
						mFocusFailCount = 0;
						// Refocuses at the center, with a fresh failure count.
						focusAt(0, 0, MODE_FOCUS);
					} else if (focusState == STATE_FOUCSE_ING) {
						// The photo is deferred. A focus success callback sees takePhotoPending
						// and calls takePictureDelayed.
						takePhotoPending = true;
					}
				}
			}

		} else if (id == R.id.open_album_iv) {
			if (getActivity() != null) {
				mCallback.openAlbum();
			}

		} else if (id == R.id.flash_toggle_iv) {
			// Toggles the mode between 0 and 1: 0 becomes 1, and 1 becomes 0.
			flashMode = ++flashMode % 2;
			int resId = R.drawable.ic_flash_off;
			if (flashMode == 0) {
				resId = R.drawable.ic_flash_off;
			} else if (flashMode == 1) {
				resId = R.drawable.ic_flash_on;
			}
			flashToggleButton.setImageResource(resId);
			if (cameraView != null) {
				cameraView.setSwitchFlashMode(flashMode);
			}
		} else if (id == R.id.take_pic_cancel) {
			cancelAnimations();

			mCallback.takeCancel();

		} else if (id == R.id.guideriv) {
			mCallback.openTakeGuider();
		}
	}

	private AnimatorSet focusAnimator;

	private AnimatorSet shutterAnimator;

	private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();

	private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

	/**
	 * Static, so the 1500 ms tap window carries over between instances.
	 */
	private static long lastTapTime = 0;

	private boolean autoFocusAvailable = false;

	/**
	 * Fades in over 80 ms and out over 80 ms, about 160 ms in total, then hides the view.
	 */
	private void animateShutter() {
		LogUtil.debug("animateShutter", "do");

		shutterView.setVisibility(View.VISIBLE);

		shutterView.setAlpha(0f);

		ObjectAnimator alphaInAnim = ObjectAnimator.ofFloat(shutterView,
				"alpha", 0f, 1f);
		alphaInAnim.setDuration(80);
		alphaInAnim.setInterpolator(accelerateInterpolator);

		ObjectAnimator alphaOutAnim = ObjectAnimator.ofFloat(shutterView,
				"alpha", 1f, 0f);
		alphaOutAnim.setDuration(80);
		alphaOutAnim.setInterpolator(decelerateInterpolator);

		shutterAnimator = new AnimatorSet();
		shutterAnimator.playSequentially(alphaInAnim, alphaOutAnim);
		shutterAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				shutterView.setVisibility(View.GONE);
				LogUtil.debug("animateShutter", "fininsh");
			}
		});
		shutterAnimator.start();
	}

	/**
	 * Starts as succeeded, so the first tap can capture without focusing.
	 */
	private int focusState = STATE_FOCUSE_SUC;
	private static int STATE_FOCUSE_SUC = 1;
	private static int STATE_FOUCSE_ING = 0;
	private static int STATE_FOCUSE_FAIL = 2;
	private boolean takePhotoPending = false;

	/**
	 * At the end of the indicator animation, only MODE_MOVING and MODE_TAP call
	 * cameraView.autoFocus.
	 */
	public static int MODE_TAP = 0;
	public static int MODE_FOCUS = 1;
	public static int MODE_MOVING = 2;

	public void initState() {
		LogUtil.debug("initeState", "do");
		focusState = STATE_FOCUSE_SUC;
		takePhotoPending = false;
	}

	/**
	 * A tap counts as rapid when it falls within 1500 ms of the last accepted tap, and only
	 * accepted taps update the timestamp. Trace: accepted at t, then t+1000 is rapid, and t+1600
	 * is accepted. A difference of zero or less is never rapid, and the first tap is always
	 * accepted.
	 */
	public static boolean isRapidTap() {
		long currentTapTime = System.currentTimeMillis();
		boolean isRapidTap = (0 < currentTapTime - lastTapTime && currentTapTime
				- lastTapTime < 1500);
		if (!isRapidTap) {
			lastTapTime = currentTapTime;
		}
		return isRapidTap;
	}

	/**
	 * Retries a centered focus through MSG_FOCUS after 250 ms.
	 */
	public void retryFocus() {
		Message msg = new Message();
		msg.what = MSG_FOCUS;
		handler.sendMessageDelayed(msg, 250);
	}

	public Boolean isAutoFocusMovingEnabled() {
		return !autoFocusMoving;
	}

	private Boolean unusedFlag = false;

	private boolean focusEnabled = true;

	/**
	 * Takes the picture through the handler 250 ms later, after the focus callback has returned.
	 */
	public void takePictureDelayed() {

		Message msg = new Message();
		msg.what = MSG_TAKE_PHOTO;
		handler.sendMessageDelayed(msg, 250);

	}

	public void focusAt(int x, int y, int mode) {

		// Ignored while focusing, so repeated taps do not restart a focus run.
		if (focusState != STATE_FOUCSE_ING) {
			focusState = STATE_FOUCSE_ING;
			applyFocusMode(0);
			showFocusIndicator(x, y, mode);
		}

	}

	private void resetFocus(int x, int y, int mode) {
		focusState = STATE_FOUCSE_ING;
		applyFocusMode(0);
		showFocusIndicator(x, y, mode);
	}

	/**
	 * 0 switches to a single auto focus, any other value back to continuous focus
	 */
	private void applyFocusMode(int mode) {
		// Mode 0 applies auto or fixed focus, and only when one of them is found. Other modes
		// cancel autofocus, restart moving focus and reapply the parameters even if no continuous
		// mode is found.
		if (parameters != null) {
			if (mode == 0) {
				focusMode = CameraUtils.findFocusMode(parameters,
						Camera.Parameters.FOCUS_MODE_AUTO,
						Camera.Parameters.FOCUS_MODE_FIXED);
				if (focusMode != null) {
					parameters.setFocusMode(focusMode);
					cameraView.setCameraParameters(parameters);
					cameraView.stopMovingFocus();
					onFocusModeChanged();
				}

			} else {
				cameraView.cancelAutoFocus();
				focusMode = CameraUtils.findFocusMode(parameters,
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
						Camera.Parameters.FOCUS_MODE_AUTO,
						Camera.Parameters.FOCUS_MODE_FIXED);
				if (focusMode != null) {
					parameters.setFocusMode(focusMode);
				}
				cameraView.startMovingFocus();
				cameraView.setCameraParameters(parameters);
			}

		}
	}

	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half up. For example, 70 dp at density 2.625 gives 183.75 + 0.5, which truncates
		// to 184.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Allows one indicator animation at a time. It is cleared when the scaleX animation ends.
	 */
	Boolean indicatorShowing = false;

	public synchronized void showFocusIndicator(int x, int y, final int mode) {

		// Tap requests are skipped while continuous focus is already moving.
		if (mode == MODE_TAP && autoFocusMoving) {
			return;
		}

		LogUtil.debug("isShowIng", "" + indicatorShowing);

		if (!indicatorShowing) {
			indicatorShowing = true;

			focusContainer.removeAllViews();

			if (null != getActivity()) {

				// A new view is created on each call. Focus callbacks later change its image
				// through this field.
				focusIndicator = new ImageView(getActivity());
				focusIndicator.setImageResource(R.drawable.touch_focus_x);
				focusIndicator.setVisibility(View.VISIBLE);
				focusIndicator.clearAnimation();

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				// (0,0) means centered. Otherwise the top-left corner is placed 70 dp up and left
				// of the point: at density 2, a touch at (500,800) gives margins of 360 and 660.
				if (x == 0 && y == 0) {
					params.gravity = Gravity.CENTER;
				} else {
					params.gravity = Gravity.TOP | Gravity.LEFT;
					params.leftMargin = x - dpToPx(getActivity(), 70f);
					params.topMargin = y - dpToPx(getActivity(), 70f);
				}

				focusContainer.addView(focusIndicator);
				focusIndicator.setLayoutParams(params);

				// Both axes shrink to 0.6 over 200 ms. The listener is attached to scaleX only.
				ObjectAnimator scaleX = ObjectAnimator
						.ofFloat(focusIndicator, "scaleX", 0.6f);
				ObjectAnimator scaleY = ObjectAnimator
						.ofFloat(focusIndicator, "scaleY", 0.6f);

				scaleX.setDuration(200);
				scaleY.setDuration(200);

				focusAnimator = new AnimatorSet();
				focusAnimator.play(scaleX).with(scaleY);

				scaleX.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						indicatorShowing = false;

						if (mode == MODE_MOVING) {
							cameraView.autoFocus();
						} else if (mode == MODE_TAP) {

							cameraView.autoFocus();
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});

				focusAnimator.start();
			}
		}
	}

	/**
	 * set views whether can be clicked or not
	 */
	public void setViewsClickable(boolean enable) {
		takePhotoButton.setClickable(enable);
		guideButton.setClickable(enable);
		openAlbumButton.setClickable(enable);
		cancelButton.setClickable(enable);
		flashToggleButton.setClickable(enable);
		cameraView.setClickable(enable);
		// Disabling also ends the running animations.
		if (!enable) {
			cancelAnimations();
		}
	}

	public void cancelAnimations() {
		if (shutterAnimator != null) {
			// Removing the set's listeners before end keeps the shutter's hide listener from
			// running. The focus listener belongs to the scaleX child, not to the set.
			shutterAnimator.removeAllListeners();
			shutterAnimator.end();
			shutterAnimator.cancel();
		}
		if (focusAnimator != null) {
			focusAnimator.removeAllListeners();
			focusAnimator.end();
			focusAnimator.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelAnimations();

		if (mCallback != null) {
			mCallback.onUmengPageEnd("CameraFragment");
		}

		// Clears the shared parameters, so focus switches do nothing until the preview is adjusted
		// again.
		parameters = null;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		setViewsClickable(true);

		if (mCallback != null) {
			mCallback.onUmengPageStart("CameraFragment");
		}

		LogUtil.debug("democamera", "onresume");

		// After 2600 ms, refocuses unless focus is still in the succeeded state.
		Message msg = new Message();
		msg.what = MSG_RESET_AFTER_PHOTO;
		handler.sendMessageDelayed(msg, 2600);

	}

	@Override
	public void onStart() {
		super.onStart();

		LogUtil.debug("onStart", "onStart");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void resetAfterPhoto() {

		// Re-allows shutter captures and resets focus to succeeded. The handler then refocuses
		// 1500 ms later only if the state has changed by then.
		photoTaken = false;
		focusState = STATE_FOCUSE_SUC;
		takePhotoPending = false;

		Message msg = new Message();
		msg.what = MSG_RESET_AFTER_PHOTO;
		handler.sendMessageDelayed(msg, 1500);
	}

}
