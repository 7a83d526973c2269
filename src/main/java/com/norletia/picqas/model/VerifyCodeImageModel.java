/*
 * Pairs a Bitmap image with the ciphered_code string that goes with it.
 */
package com.norletia.picqas.model;

import android.graphics.Bitmap;

public class VerifyCodeImageModel {
	
	public String ciphered_code;
	
	public Bitmap image;

}
