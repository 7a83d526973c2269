package com.norletia.picqas.model;

/**
 * Envelope {status, msg, result} telling whether the user has collected a special.
 */
public class CollectResultModel {

	public int status;

	public String msg;

	public CollectResult result;

	public class CollectResult {
		public boolean collect;
	}
}
