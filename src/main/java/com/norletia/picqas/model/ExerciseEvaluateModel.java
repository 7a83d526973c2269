package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, msg, result} of a page of evaluations of an exercise book; status 0 is
 * success.
 */
public class ExerciseEvaluateModel {

	public int status;

	public String msg;

	public EvaluateResult result;

	public class EvaluateResult {
		public ArrayList<ExerciseEvaluateItemModel> data;
	}
}
