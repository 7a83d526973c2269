/*
 * Holds a post id with status, message and an isSupport flag starting at 0.
 */
package com.norletia.picqas.model;

public class UpModel {
	
	public String msg;
	public String post_id;
	public int status;
	//初始设置为0，不要忘记
	
	public int isSupport = 0;

}
