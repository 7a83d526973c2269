/*
 * Bundles a token, a user agent, a cookie, a member flag and a mobile number.
 */
package com.norletia.picqas.model;

public class QuestionDetailUserInfo {
    public String token;
    public String userAgent;
    public String cookie;
    public boolean isMember;
    public String mobile;
}
