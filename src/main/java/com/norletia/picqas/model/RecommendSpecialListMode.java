package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, result} of a page of recommended specials. status is a String, "0" on
 * success.
 */
public class RecommendSpecialListMode {

	public String status;

	public RecommendSpecialResult result;

	public class RecommendSpecialResult {
		public ArrayList<RecommendSpecialItem> themes;
	}
}
