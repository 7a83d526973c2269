/*
 * Response holder carrying status, message and a UserInfo result.
 */
package com.norletia.picqas.model;

public class UserInfoModel {
	
	public String msg;
	
	public UserInfo result;
	
	public int status;

}
