package com.norletia.picqas.model;

/**
 * Login and logout answer: result carries the session token. Not the same as UserLoginModel,
 * which answers the mobile-number check with is_init_passwd.
 */
public class LoginModel {

	public LoginResult result;

	public class LoginResult {
		public String token;
	}
}
