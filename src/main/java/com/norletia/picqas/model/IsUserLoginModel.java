package com.norletia.picqas.model;

/**
 * Holds a message, a status and a nested result with one is_login flag.
 */
public class IsUserLoginModel {
    public String msg;
    public int status;
    public IsLoginResult result;

    public class IsLoginResult {
        public boolean is_login;
    }

}
