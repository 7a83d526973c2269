/* Stand-in for the QQ Open SDK (not served), obfuscated UiError: the error a listener gets. */
package com.tencent.tauth;

public class UiError {

    /** Error message. */
    public String b;
}
