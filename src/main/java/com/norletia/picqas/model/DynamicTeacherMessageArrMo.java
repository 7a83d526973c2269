package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, result} of a page of comments on a teacher dynamic; status 0 is success.
 */
public class DynamicTeacherMessageArrMo {

	public int status;

	public Result result;

	/**
	 * The comments themselves. Static, so Gson can build it as a list.
	 */
	public static class Result extends ArrayList<DynamicTeacherMessageMo> {
	}
}
