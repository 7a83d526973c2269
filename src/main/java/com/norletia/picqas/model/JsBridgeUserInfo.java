package com.norletia.picqas.model;

/**
 * Holds a cookie, a user agent, a token and two boolean flags.
 */
public class JsBridgeUserInfo {
    public boolean isAfter3point4;
    public String cookie;
    public String userAgent;
    public String token;
    public boolean isMember;
}
