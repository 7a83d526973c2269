/* Stand-in for the YF BLE smart-pen SDK's constants class (obfuscated name a; device SDK, not served). */
package yf.ble.smart.yfblesmartpen.a;

import java.util.UUID;

public class a {

    /** How long a BLE scan runs before it is stopped, in milliseconds. */
    public static final long a = 10000L;

    /** Service UUID the pen scan filters on (a made-up value: there is no pen). */
    public static final UUID b = UUID.nameUUIDFromBytes("yf.ble.smart.yfblesmartpen.service".getBytes());

    /** Broadcast actions of the pen service (this stand-in never sends them). */
    public static final String f = "yf.ble.smart.yfblesmartpen.ACTION_GATT_CONNECTED";
    public static final String g = "yf.ble.smart.yfblesmartpen.ACTION_GATT_DISCONNECTED";
    public static final String h = "yf.ble.smart.yfblesmartpen.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String i = "yf.ble.smart.yfblesmartpen.ACTION_DATA_AVAILABLE";
    public static final String j = "yf.ble.smart.yfblesmartpen.ACTION_PEN_STATUS";
    public static final String k = "yf.ble.smart.yfblesmartpen.ACTION_PEN_ERROR";

    /** Coordinate scales set by the app. */
    public static float q;
    public static float r;

    private a() {
    }
}
