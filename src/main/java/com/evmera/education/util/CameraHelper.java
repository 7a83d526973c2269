package com.evmera.education.util;

import android.graphics.Bitmap;

/**
 * Holds the callback through which the camera screen reports to its host activity.
 */
public class CameraHelper {

	public interface TakePhotoCallback {

		/**
		 * A picture was taken. orientation is in degrees (0, 90, 180, 270); fromExif tells
		 * whether it was read from the JPEG's EXIF data (true) or is the camera sensor's
		 * mounting orientation (false).
		 */
		void onTakePhotoSuccess(byte[] jpeg, int orientation, boolean fromExif);

		void onTakePhotoSuccess(Bitmap bitmap);

		void onTakePhotoFailed(String msg);

		void onNeedReTake();

		void onTakePhotoClicked();

		boolean canCapturePhotoNow();

		/**
		 * Called when the shutter is released, before the picture data arrives.
		 */
		void takePhotoDidHappen();

		void openAlbum();

		void onPickPhotoSuccess(String path);

		void openTakeGuider();

		void onCameraFail(String error);

		void takeCancel();

		void onUmengPageStart(String pageName);

		void onUmengPageEnd(String pageName);
	}
}
