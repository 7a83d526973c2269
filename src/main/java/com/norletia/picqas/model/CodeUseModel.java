package com.norletia.picqas.model;

/**
 * Envelope of the invite-code check; result.flag tells whether the user has already used an
 * invite code, and result.invite_code is that code.
 */
public class CodeUseModel {

	public int status;

	public String msg;

	public code_result result;

	public class code_result {
		public boolean flag;
		public String invite_code;
	}
}
