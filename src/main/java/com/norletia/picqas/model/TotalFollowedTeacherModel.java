/*
 * Response holder whose status, message and result are all kept as strings.
 */
package com.norletia.picqas.model;

public class TotalFollowedTeacherModel {

	public String status;

	public String msg;

	public String result;

}
