package com.evmera.education.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.evmera.education.camera.error.CameraError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Shows the preview of the device camera (android.hardware.Camera) and runs focusing and
 * picture taking for a CameraFragment, reporting to its CameraEventHandler. The camera is opened
 * in onResume and released in onPause.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	/** Sizes within this much of the best aspect ratio count as equally good. */
	private static final double RATIO_TOLERANCE = 0.05;
	/** Largest preview area chosen when a smaller one fits as well. */
	private static final int MAX_PREVIEW_AREA = 1920 * 1080;

	private CameraEventHandler host;
	private Camera camera;
	private int cameraId = -1;
	/** The parameters last applied to the camera. */
	private Camera.Parameters parameters;
	private Camera.PreviewCallback previewCallback;

	private boolean surfaceReady;
	private int surfaceWidth;
	private int surfaceHeight;
	private boolean previewing;
	private boolean capturing;
	private boolean movingFocus;

	private final Camera.AutoFocusMoveCallback moveCallback = new Camera.AutoFocusMoveCallback() {
		@Override
		public void onAutoFocusMoving(boolean start, Camera cam) {
			host.onAutoFocusMovingCallback(start);
			host.onAutoFocusMoving(start, cam);
		}
	};

	public CameraView(Context context) {
		super(context);
		host = new CameraEventHandler(context);
		getHolder().addCallback(this);
	}

	void setHost(CameraEventHandler host) {
		this.host = host;
	}

	/**
	 * Receives every preview frame while the preview runs.
	 */
	public void setPreviewCallback(Camera.PreviewCallback callback) {
		previewCallback = callback;
		if (camera != null) {
			camera.setPreviewCallback(callback);
		}
	}

	void onResume() {
		if (camera != null) {
			return;
		}
		cameraId = new CameraSettings(host).getCameraId();
		if (cameraId < 0) {
			host.onCameraError(new CameraError("no camera on this device", null));
			return;
		}
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			camera = null;
			host.onCameraError(new CameraError("cannot open camera " + cameraId, e));
			return;
		}
		if (camera == null) {
			host.onCameraError(new CameraError("cannot open camera " + cameraId, null));
			return;
		}
		if (surfaceReady) {
			startPreview();
		}
	}

	void onPause() {
		stopPreview();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		parameters = null;
		movingFocus = false;
		capturing = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceReady = true;
		surfaceWidth = width;
		surfaceHeight = height;
		if (capturing) {
			return;
		}
		stopPreview();
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		stopPreview();
	}

	private void startPreview() {
		if (camera == null || !surfaceReady || previewing) {
			return;
		}
		try {
			int displayOrientation = getDisplayOrientation();
			camera.setDisplayOrientation(displayOrientation);

			Camera.Parameters params = camera.getParameters();
			Camera.Size previewSize = choosePreviewSize(params, displayOrientation);
			if (previewSize != null) {
				params.setPreviewSize(previewSize.width, previewSize.height);
			}
			params = host.adjustPreviewParameters(params);
			try {
				camera.setParameters(params);
			} catch (RuntimeException e) {
				// Some modes asked for may be refused; the preview still starts with the camera's
				// own settings and the chosen size.
				params = camera.getParameters();
				if (previewSize != null) {
					params.setPreviewSize(previewSize.width, previewSize.height);
				}
				camera.setParameters(params);
			}
			parameters = params;

			camera.setPreviewDisplay(getHolder());
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			previewing = true;
		} catch (IOException e) {
			host.onCameraError(new CameraError("cannot show the camera preview", e));
			return;
		} catch (RuntimeException e) {
			host.onCameraError(new CameraError("cannot start the camera preview", e));
			return;
		}
		afterPreviewStarted();
	}

	private void afterPreviewStarted() {
		if (parameters != null && isContinuous(parameters.getFocusMode())) {
			startMovingFocus();
		} else {
			stopMovingFocus();
		}
		host.onAutoFocusAvailable();
	}

	private void stopPreview() {
		if (camera == null || !previewing) {
			return;
		}
		previewing = false;
		host.onAutoFocusUnavailable();
		try {
			camera.cancelAutoFocus();
			camera.stopPreview();
		} catch (RuntimeException e) {
			// The camera is stopped or released either way.
		}
	}

	/**
	 * Applies the given parameters to the camera; they become the current ones.
	 */
	public void setCameraParameters(Camera.Parameters params) {
		if (camera == null || params == null) {
			return;
		}
		try {
			camera.setParameters(params);
			parameters = params;
		} catch (RuntimeException e) {
			// Refused settings leave the camera as it was.
		}
	}

	/**
	 * 0 turns the flash off, 1 on (torch if available, else on), 2 automatic (red-eye if
	 * available, else auto). Modes the camera lacks leave the flash as it is.
	 */
	public void setSwitchFlashMode(int flashMode) {
		if (camera == null || parameters == null) {
			return;
		}
		String mode;
		if (flashMode == 1) {
			mode = CameraUtils.findFlashMode(parameters, Camera.Parameters.FLASH_MODE_TORCH,
					Camera.Parameters.FLASH_MODE_ON);
		} else if (flashMode == 2) {
			mode = CameraUtils.findFlashMode(parameters, Camera.Parameters.FLASH_MODE_RED_EYE,
					Camera.Parameters.FLASH_MODE_AUTO);
		} else {
			mode = CameraUtils.findFlashMode(parameters, Camera.Parameters.FLASH_MODE_OFF);
		}
		if (mode != null) {
			// The current parameters object is changed in place, so an owner holding it keeps the
			// new flash mode when it applies it again.
			parameters.setFlashMode(mode);
			setCameraParameters(parameters);
		}
	}

	/**
	 * Runs one focus. The result goes to onMovingAutoFocusResult while moving focus is on,
	 * otherwise to onAutoFocus. A focus mode that cannot focus reports onFocusUnavailable.
	 */
	public void autoFocus() {
		if (camera == null || !previewing || capturing) {
			return;
		}
		String mode = parameters == null ? null : parameters.getFocusMode();
		if (!canAutoFocus(mode)) {
			host.onFocusUnavailable();
			return;
		}
		final boolean moving = movingFocus;
		try {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera cam) {
					if (moving) {
						host.onMovingAutoFocusResult(success);
						// A focus run locks a continuous focus mode; cancelling hands focusing back
						// to the camera.
						cancelAutoFocus();
					} else {
						host.onAutoFocus(success, cam);
					}
				}
			});
		} catch (RuntimeException e) {
			if (moving) {
				host.onMovingAutoFocusResult(false);
			} else {
				host.onAutoFocus(false, camera);
			}
		}
	}

	public void cancelAutoFocus() {
		if (camera == null || !previewing) {
			return;
		}
		try {
			camera.cancelAutoFocus();
		} catch (RuntimeException e) {
			// Nothing was focusing.
		}
	}

	/**
	 * Reports the continuous focus movement (onAutoFocusMoving) from now on.
	 */
	public void startMovingFocus() {
		movingFocus = true;
		if (camera != null) {
			camera.setAutoFocusMoveCallback(moveCallback);
		}
	}

	public void stopMovingFocus() {
		movingFocus = false;
		if (camera != null) {
			camera.setAutoFocusMoveCallback(null);
		}
	}

	/**
	 * The supported picture size whose aspect ratio is closest to width:height (taken as
	 * landscape), the largest among equally close ones. It is also stored in the settings for
	 * the capture. Null when no camera is open.
	 */
	Camera.Size choosePictureSize(CameraSettings settings, int width, int height) {
		if (camera == null) {
			return null;
		}
		Camera.Parameters params = parameters != null ? parameters : camera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPictureSizes();
		double target = height == 0 || width == 0 ? 4.0 / 3.0
				: Math.max(width, height) / (double) Math.min(width, height);
		Camera.Size best = chooseSize(sizes, target, Integer.MAX_VALUE);
		if (best == null) {
			best = params.getPictureSize();
		}
		settings.setPictureSize(best);
		return best;
	}

	/**
	 * Takes a picture at the settings' picture size. The shutter is reported through
	 * showFinishLayout, the JPEG through onSaveImage; then the preview starts again.
	 */
	void takePicture(final CameraSettings settings) {
		if (camera == null || !previewing || capturing) {
			return;
		}
		Camera.Size size = settings.getPictureSize();
		if (size != null && parameters != null) {
			try {
				parameters.setPictureSize(size.width, size.height);
				camera.setParameters(parameters);
			} catch (RuntimeException e) {
				// The camera keeps its current picture size.
			}
		}
		capturing = true;
		previewing = false;
		host.onAutoFocusUnavailable();
		try {
			camera.takePicture(new Camera.ShutterCallback() {
				@Override
				public void onShutter() {
					host.showFinishLayout();
				}
			}, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera cam) {
					capturing = false;
					int exifDegrees = readExifDegrees(data);
					if (exifDegrees >= 0) {
						host.onSaveImage(settings, data, exifDegrees, true);
					} else {
						host.onSaveImage(settings, data, sensorOrientation(settings), false);
					}
					restartPreview();
				}
			});
		} catch (RuntimeException e) {
			capturing = false;
			host.onCameraError(new CameraError("cannot take the picture", e));
			restartPreview();
		}
	}

	private void restartPreview() {
		if (camera == null || !surfaceReady || previewing) {
			return;
		}
		try {
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			previewing = true;
		} catch (RuntimeException e) {
			host.onCameraError(new CameraError("cannot restart the camera preview", e));
			return;
		}
		afterPreviewStarted();
	}

	/**
	 * The orientation tag of the JPEG in degrees, or -1 if it has none (or it can't be read on
	 * this Android version).
	 */
	private static int readExifDegrees(byte[] jpeg) {
		if (jpeg == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return -1;
		}
		try {
			ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
			int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			switch (tag) {
			case ExifInterface.ORIENTATION_NORMAL:
				return 0;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return -1;
			}
		} catch (IOException e) {
			return -1;
		}
	}

	private int sensorOrientation(CameraSettings settings) {
		int id = settings.getCameraId() >= 0 ? settings.getCameraId() : cameraId;
		Camera.CameraInfo info = new Camera.CameraInfo();
		try {
			Camera.getCameraInfo(id, info);
		} catch (RuntimeException e) {
			return 0;
		}
		return info.orientation;
	}

	/**
	 * The rotation that shows the preview upright on the current display.
	 */
	private int getDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int degrees = 0;
		switch (wm.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera's preview is mirrored.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	private Camera.Size choosePreviewSize(Camera.Parameters params, int displayOrientation) {
		int width = surfaceWidth > 0 ? surfaceWidth : getResources().getDisplayMetrics().widthPixels;
		int height = surfaceHeight > 0 ? surfaceHeight : getResources().getDisplayMetrics().heightPixels;
		if (displayOrientation == 90 || displayOrientation == 270) {
			// Preview sizes are given in the sensor's orientation.
			int swap = width;
			width = height;
			height = swap;
		}
		double target = height == 0 ? 4.0 / 3.0 : width / (double) height;
		return chooseSize(params.getSupportedPreviewSizes(), target, MAX_PREVIEW_AREA);
	}

	/**
	 * Among the sizes nearest to the target aspect ratio (within RATIO_TOLERANCE of the best),
	 * the largest not above maxArea, or the smallest if all are above it.
	 */
	private static Camera.Size chooseSize(List<Camera.Size> sizes, double targetRatio, int maxArea) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			if (size.height > 0) {
				bestDiff = Math.min(bestDiff, Math.abs(size.width / (double) size.height - targetRatio));
			}
		}
		Camera.Size largest = null;
		Camera.Size smallest = null;
		for (Camera.Size size : sizes) {
			if (size.height <= 0
					|| Math.abs(size.width / (double) size.height - targetRatio) > bestDiff + RATIO_TOLERANCE) {
				continue;
			}
			long area = (long) size.width * size.height;
			if (area <= maxArea && (largest == null || area > (long) largest.width * largest.height)) {
				largest = size;
			}
			if (smallest == null || area < (long) smallest.width * smallest.height) {
				smallest = size;
			}
		}
		return largest != null ? largest : smallest;
	}

	private static boolean canAutoFocus(String mode) {
		return Camera.Parameters.FOCUS_MODE_AUTO.equals(mode)
				|| Camera.Parameters.FOCUS_MODE_MACRO.equals(mode)
				|| isContinuous(mode);
	}

	private static boolean isContinuous(String mode) {
		return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)
				|| Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(mode);
	}
}
