package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, msg, result} of the subject list of a grade. status 0 is success.
 */
public class CircleSubjectMode {

	public int status;

	public String msg;

	public ArrayList<CircleSubjectItem> result;
}
