/*
 * Response holder pairing a status code and message with a MessageInfo result.
 */
package com.norletia.picqas.model;

public class TeacherMessageModel {
	
	public String msg;
	
	public int status;
	
	public MessageInfo result;

}
