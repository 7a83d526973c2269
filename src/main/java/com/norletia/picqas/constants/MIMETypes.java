package com.norletia.picqas.constants;

/**
 * Standard MIME type strings for the three image formats.
 */
public interface MIMETypes {
	/**
	 * MIMEType for PNG images	
	 */
	String PNG = "image/png";
	/**
	 * MIMEType for JPEG images
	 */
	String JPEG = "image/jpeg";
	/**
	 * MIMEType for GIF images
	 */
	String GIF = "image/gif";
}
