package com.norletia.picqas.model;

/**
 * Answer of creating a post. status 0 is success; 1 means a picture is required.
 */
public class CreatePostModel {

	public int status;

	public String msg;
}
