package com.norletia.im.mo;

/**
 * Push device tokens posted to the IM server (bind, unbind, delete). The field names are the
 * JSON keys.
 */
public class ABCPostDeviceToken {
    public String xmDeviceToken;
    public String hwDeviceToken;
    public String pushKey;
    public String pushSecret;

    public ABCPostDeviceToken() {
    }
}
