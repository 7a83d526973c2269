package com.norletia.picqas.model;

/**
 * Answer of posting a reply; status is the text "0" on success, msg the server message.
 */
public class CreatePostData {

	public String status;

	public String msg;
}
