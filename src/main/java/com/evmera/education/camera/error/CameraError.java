package com.evmera.education.camera.error;

/**
 * Why the camera could not be used: it could not be opened (no permission, in use by another
 * app), its preview could not start, or a picture could not be taken.
 */
public class CameraError extends Exception {

	public CameraError(String message, Throwable cause) {
		super(message, cause);
	}
}
