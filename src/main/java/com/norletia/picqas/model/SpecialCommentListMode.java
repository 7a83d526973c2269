package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, result} of a page of comments on a special. status is a String, "0" on
 * success.
 */
public class SpecialCommentListMode {

	public String status;

	public ArrayList<SpecialCommentItem> result;
}
