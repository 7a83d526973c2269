package com.evmera.education.camera;

import android.content.Context;
import android.hardware.Camera;

import com.evmera.education.camera.error.CameraError;

/**
 * Receives the events of a CameraView and lets its owner adjust the camera. Every method has a
 * neutral default; subclasses override what they need.
 */
public class CameraEventHandler {

	private final Context context;

	public CameraEventHandler(Context ctxt) {
		context = ctxt;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * True to open the front camera instead of the back one.
	 */
	public boolean useFrontCamera() {
		return false;
	}

	/**
	 * Last chance to change the parameters before the preview starts (the preview size is
	 * already set). The returned parameters are applied to the camera.
	 */
	public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
		return parameters;
	}

	/**
	 * The preview is running: focusing and taking a picture are possible now.
	 */
	public void onAutoFocusAvailable() {
	}

	/**
	 * The preview stopped (paused, or a picture is being taken).
	 */
	public void onAutoFocusUnavailable() {
	}

	/**
	 * Result of a single focus run started while moving (continuous) focus was off.
	 */
	public void onAutoFocus(boolean success, Camera camera) {
	}

	/**
	 * The camera's continuous focus started (start true) or stopped moving.
	 */
	public void onAutoFocusMoving(boolean start, Camera camera) {
	}

	/**
	 * Reported together with onAutoFocusMoving, before it: whether the lens is moving now.
	 */
	public void onAutoFocusMovingCallback(boolean isFocusMoving) {
	}

	/**
	 * Result of a focus run started while moving (continuous) focus was on.
	 */
	public void onMovingAutoFocusResult(boolean success) {
	}

	/**
	 * A focus run was asked for, but the current focus mode cannot focus (fixed, infinity).
	 */
	public void onFocusUnavailable() {
	}

	/**
	 * The shutter fired; the picture data follows in onSaveImage.
	 */
	public void showFinishLayout() {
	}

	/**
	 * The picture taken, as JPEG bytes. orientation is in degrees (0, 90, 180, 270): with fromExif
	 * true it was read from the JPEG's EXIF data, otherwise it is the orientation the camera
	 * sensor is mounted at (Camera.CameraInfo.orientation).
	 */
	public void onSaveImage(CameraSettings settings, byte[] jpeg, int orientation, boolean fromExif) {
	}

	/**
	 * The camera could not be opened, could not preview or could not take the picture.
	 */
	public void onCameraError(CameraError error) {
	}

	/**
	 * Builds the handler a CameraFragment uses.
	 */
	public static class Builder {

		private final CameraEventHandler handler;
		private boolean enabled = true;

		public Builder(CameraEventHandler handler) {
			this.handler = handler;
		}

		/**
		 * With false, the built handler ignores all camera events and leaves the camera's
		 * settings as they are.
		 */
		public Builder setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public CameraEventHandler build() {
			if (enabled) {
				return handler;
			}
			return new CameraEventHandler(handler.getContext());
		}
	}
}
