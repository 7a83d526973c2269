package com.norletia.picqas.model;

/**
 * Answer to removing a friend. status is a String, "0" on success.
 */
public class RemoveFriendRelationModel {

	public String status;
}
