package com.norletia.picqas.model;

/**
 * Envelope {status, msg, result} of the register and password calls. status 0 is success and
 * result then carries the new token; add_gold_msg, when present, is shown as a toast.
 */
public class RegisterModel {

	public int status;

	public String msg;

	public RegisterResult result;

	public class RegisterResult {
		public String token;
		public String add_gold_msg;
	}
}
