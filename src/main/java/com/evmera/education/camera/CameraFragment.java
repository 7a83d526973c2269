package com.evmera.education.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment showing the device camera's preview in a CameraView. The camera is open while the
 * fragment is resumed. Set the event handler with setHost before the view is created.
 */
public class CameraFragment extends Fragment {

	private CameraEventHandler eventHandler;
	private CameraView cameraView;

	/**
	 * Sets the handler that receives the camera's events and adjusts its parameters.
	 */
	public void setHost(CameraEventHandler handler) {
		eventHandler = handler;
		if (cameraView != null) {
			cameraView.setHost(handler);
		}
	}

	/**
	 * Returns the CameraView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cameraView = new CameraView(getActivity());
		cameraView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (eventHandler != null) {
			cameraView.setHost(eventHandler);
		}
		return cameraView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (cameraView != null) {
			cameraView.onResume();
		}
	}

	@Override
	public void onPause() {
		if (cameraView != null) {
			cameraView.onPause();
		}
		super.onPause();
	}

	/**
	 * Picks the picture size for a capture: the supported size closest in aspect ratio to
	 * width:height, the largest of equally close ones. The settings remember it for
	 * capturePicture. Null while the camera is not open.
	 */
	public Camera.Size choosePictureSize(CameraSettings settings, int width, int height) {
		if (cameraView == null) {
			return null;
		}
		return cameraView.choosePictureSize(settings, width, height);
	}

	/**
	 * Takes a picture at the settings' picture size (chosen for width:height if none was chosen
	 * yet). The handler gets showFinishLayout at the shutter and onSaveImage with the JPEG.
	 */
	public void capturePicture(CameraSettings settings, int width, int height) {
		if (cameraView == null) {
			return;
		}
		if (settings.getPictureSize() == null) {
			cameraView.choosePictureSize(settings, width, height);
		}
		cameraView.takePicture(settings);
	}

	/**
	 * To be called after the focus mode was changed: runs a focus in the new mode.
	 */
	protected void onFocusModeChanged() {
		if (cameraView != null) {
			cameraView.autoFocus();
		}
	}
}
