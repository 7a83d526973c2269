package com.norletia.picqas.model;

/**
 * Answer of deleting a reply. topicId is not in the JSON: the API sets it to the deleted reply's
 * id.
 */
public class DeleteReplyModel {

	public int status;

	public String topicId;
}
