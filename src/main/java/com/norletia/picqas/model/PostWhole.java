/*
 * Here status is a String, and the result is one PostAll page.
 */
package com.norletia.picqas.model;

public class PostWhole {
	public String status;
	public String msg;
	public PostAll result;
}
