package com.norletia.picqas.model;

/**
 * Answer of replying to a post. status 0 is success.
 */
public class CreateReplyModel {

	public int status;

	public String msg;
}
