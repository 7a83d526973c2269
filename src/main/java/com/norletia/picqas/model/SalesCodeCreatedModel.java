package com.norletia.picqas.model;

/**
 * Answer to entering an invite code for a membership. status 0 is success; otherwise msg says
 * why.
 */
public class SalesCodeCreatedModel {

	public int status;

	public String msg;
}
