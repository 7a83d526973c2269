package com.norletia.picqas.model;

/**
 * Answer to praising a user. status is a String, "0" on success.
 */
public class SupportAction {

	public String status;
}
