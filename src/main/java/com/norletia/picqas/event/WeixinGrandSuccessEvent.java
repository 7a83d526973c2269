package com.norletia.picqas.event;

/**
 * Posted by the WeChat sign-in callback once the authorization code was exchanged for an access
 * token; the login screen then signs in with the open id.
 */
public class WeixinGrandSuccessEvent {
    private final String openId;
    private final String accessToken;

    public WeixinGrandSuccessEvent(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
