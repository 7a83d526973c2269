package com.evmera.education.camera;

import android.hardware.Camera;

/**
 * Settings of one capture: which camera's orientation applies and the picture size to use.
 */
public class CameraSettings {

	private int cameraId;
	private Camera.Size pictureSize;

	/**
	 * @param host a CameraEventHandler, whose useFrontCamera() picks the default camera, or any
	 *             other object (e.g. the fragment's host activity) for the back camera. When
	 *             the device has no camera facing that way, the first camera is used.
	 */
	public CameraSettings(Object host) {
		boolean front = host instanceof CameraEventHandler
				&& ((CameraEventHandler) host).useFrontCamera();
		int id = CameraUtils.findCameraId(front);
		if (id == -1 && Camera.getNumberOfCameras() > 0) {
			id = 0;
		}
		cameraId = id;
	}

	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	/**
	 * The camera id, or -1 if the device has no camera.
	 */
	public int getCameraId() {
		return cameraId;
	}

	void setPictureSize(Camera.Size pictureSize) {
		this.pictureSize = pictureSize;
	}

	Camera.Size getPictureSize() {
		return pictureSize;
	}
}
