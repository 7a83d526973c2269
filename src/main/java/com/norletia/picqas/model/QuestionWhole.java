/*
 * Here status is a String, and the result is one Question.
 */
package com.norletia.picqas.model;

public class QuestionWhole {
	public String status;
	public String msg;
	public Question result;
}
