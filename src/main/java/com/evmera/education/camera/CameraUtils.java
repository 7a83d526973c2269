package com.evmera.education.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks camera ids and camera modes the device supports.
 */
public class CameraUtils {

	/**
	 * The first of the given flash modes the camera supports, or null if it supports none of
	 * them (or has no flash).
	 */
	public static String findFlashMode(Camera.Parameters params, String... modes) {
		return findSupported(params.getSupportedFlashModes(), modes);
	}

	/**
	 * The first of the given focus modes the camera supports, or null if it supports none of
	 * them.
	 */
	public static String findFocusMode(Camera.Parameters params, String... modes) {
		return findSupported(params.getSupportedFocusModes(), modes);
	}

	/**
	 * The id of the first back-facing camera, or -1 if the device has none.
	 */
	public static int findCameraId() {
		return findCameraId(false);
	}

	/**
	 * The id of the first camera facing the given way, or -1 if there is none.
	 */
	static int findCameraId(boolean front) {
		int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int count = Camera.getNumberOfCameras();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	private static String findSupported(List<String> supported, String... modes) {
		if (supported == null) {
			return null;
		}
		for (String mode : modes) {
			if (supported.contains(mode)) {
				return mode;
			}
		}
		return null;
	}
}
