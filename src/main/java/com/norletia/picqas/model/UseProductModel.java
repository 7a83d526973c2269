/*
 * Response holder with int status, message text and a string result.
 */
package com.norletia.picqas.model;

public class UseProductModel {
	public int status;
	public String msg;
    public String result;
}
