package com.liveaa.education;

/**
 * Entry point of the native (JNI) device-id encryptor. The native library is not part of this
 * build, so nothing is encrypted here.
 */
public class GetKeyNative {

	/**
	 * Returns the content unchanged: the native encryptor it stood for is not part of this build.
	 */
	public static String encryptForContent(String content) {
		return content;
	}
}
