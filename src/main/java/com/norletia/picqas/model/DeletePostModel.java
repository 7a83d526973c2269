package com.norletia.picqas.model;

/**
 * Answer of deleting a post. topicId is not in the JSON: CircleApi sets it to the deleted post's
 * id.
 */
public class DeletePostModel {

	public int status;

	public String topicId;
}
