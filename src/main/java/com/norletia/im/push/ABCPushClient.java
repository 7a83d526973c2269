package com.norletia.im.push;

/**
 * Which vendor push SDKs the app carries. ABCDeviceService only posts the token of a push
 * service whose SDK is present.
 */
public class ABCPushClient {

    public static boolean hasXiaoMi = hasClass("com.xiaomi.mipush.sdk.MiPushClient");

    public static boolean hasHuawei = hasClass("com.huawei.hms.support.api.push.PushReceiver");

    private ABCPushClient() {
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
