package com.norletia.picqas.model;

/**
 * Answer to sending a message or comment. status is a String, "0" on success.
 */
public class StudentSendMessageWhole {

	public String status;
}
