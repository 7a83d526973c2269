/*
 * Shows the camera preview through CameraFragment and passes its frames to the preview callback
 * given at creation. The inner ScanEvents handler reads the facing from the arguments and picks
 * the focus mode. It then drives refocusing through state it shares with the fragment:
 * focusAvailable, singleFocusMode and the refocus Runnable on one Handler. In auto or macro mode,
 * availability posts one focus, each result schedules the next after REFOCUS_DELAY, and pausing or
 * losing the preview drops the pending one. A host activity implementing Callback hears of
 * detachment.
 */
package com.evmera.education;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evmera.education.camera.CameraEventHandler;
import com.evmera.education.camera.CameraFragment;
import com.evmera.education.camera.CameraUtils;
import com.evmera.education.camera.CameraView;
import com.evmera.education.camera.error.CameraError;

/**
 * Camera preview for code scanning: every preview frame goes to the PreviewCallback given to
 * newInstance. The camera focuses continuously where it can, otherwise it refocuses every two
 * seconds.
 */
public class QRCameraFragment extends CameraFragment {

	private static final String USE_FFC_EXTRA = "use_ffc";
	private static final long REFOCUS_DELAY = 2000;

	public interface Callback {
		void onFragmentDetach();

		boolean isSingleShotMode();

		void setSingleShotMode(boolean singleShotMode);
	}

	private Camera.PreviewCallback previewCallback;
	private Callback callback;
	private CameraView cameraView;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so refocus runs there.
	 */
	private final Handler handler = new Handler();
	private boolean focusAvailable;
	private boolean singleFocusMode;

	private final Runnable refocus = new Runnable() {
		@Override
		public void run() {
			// A queued run can fire after the preview stopped, so both the availability flag and
			// the view are checked.
			if (focusAvailable && cameraView != null) {
				cameraView.autoFocus();
			}
		}
	};

	public static QRCameraFragment newInstance(Camera.PreviewCallback previewCallback, boolean useFFC) {
		QRCameraFragment f = new QRCameraFragment();
		Bundle args = new Bundle();
		args.putBoolean(USE_FFC_EXTRA, useFFC);
		f.setArguments(args);
		f.previewCallback = previewCallback;
		return f;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Callback) {
			callback = (Callback) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here so the handler is in place when onCreateView builds the CameraView and passes
		// it on.
		setHost(new ScanEvents(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cameraView = (CameraView) super.onCreateView(inflater, container, savedInstanceState);
		cameraView.setPreviewCallback(previewCallback);
		return cameraView;
	}

	@Override
	public void onPause() {
		// Drops a pending focus before the base class releases the camera.
		handler.removeCallbacks(refocus);
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (callback != null) {
			callback.onFragmentDetach();
			callback = null;
		}
	}

	private class ScanEvents extends CameraEventHandler {

		ScanEvents(Context ctxt) {
			super(ctxt);
		}

		@Override
		public boolean useFrontCamera() {
			Bundle args = getArguments();
			return args != null && args.getBoolean(USE_FFC_EXTRA);
		}

		@Override
		public Camera.Parameters adjustPreviewParameters(Camera.Parameters p) {
			// The first supported mode in this order wins; null leaves the camera's mode
			// unchanged.
			String mode = CameraUtils.findFocusMode(p,
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
					Camera.Parameters.FOCUS_MODE_AUTO,
					Camera.Parameters.FOCUS_MODE_MACRO);
			if (mode != null) {
				p.setFocusMode(mode);
			}
			// False for continuous modes and for null, so no timed refocus loop starts.
			singleFocusMode = Camera.Parameters.FOCUS_MODE_AUTO.equals(mode)
					|| Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
			return p;
		}

		@Override
		public void onAutoFocusAvailable() {
			focusAvailable = true;
			if (singleFocusMode) {
				handler.post(refocus);
			}
		}

		@Override
		public void onAutoFocusUnavailable() {
			focusAvailable = false;
			handler.removeCallbacks(refocus);
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Removing first keeps at most one refocus queued.
			handler.removeCallbacks(refocus);
			handler.postDelayed(refocus, REFOCUS_DELAY);
		}

		@Override
		public void onCameraError(CameraError error) {
			// Null once detached; the toast is skipped then.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "对不起，您暂时不能使用摄像头，请开启权限或者卸载后重装使用!",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
