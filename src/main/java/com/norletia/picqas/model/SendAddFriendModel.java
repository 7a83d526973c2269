package com.norletia.picqas.model;

/**
 * Answer to sending a friend request. status is a String, "0" on success.
 */
public class SendAddFriendModel {

	public String status;
}
