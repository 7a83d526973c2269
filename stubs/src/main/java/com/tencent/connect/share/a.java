/* Stand-in for the QQ Open SDK (not served), obfuscated QQShare: only used as the type of an unused field. */
package com.tencent.connect.share;

public class a {
}
