package com.norletia.picqas.model;

/**
 * Answer to accepting a friend request. status is a String, "0" on success.
 */
public class ReceiveFriendRequestModel {

	public String status;
}
