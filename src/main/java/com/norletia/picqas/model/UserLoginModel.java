/*
 * Response holder whose result carries only the is_init_passwd flag.
 */
package com.norletia.picqas.model;

public class UserLoginModel {

	public String msg;


	public int status;


	public LoginModel result;

	public class LoginModel{

		public boolean is_init_passwd ;

	}

}
