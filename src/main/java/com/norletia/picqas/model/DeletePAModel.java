package com.norletia.picqas.model;

/**
 * Answer of deleting a photographed question. imageId is not in the JSON: PAApi sets it to the
 * deleted image's id.
 */
public class DeletePAModel {

	public int status;

	public String imageId;
}
