/* Stand-in for the YF BLE smart-pen SDK's state class (obfuscated name b; device SDK, not served). */
package yf.ble.smart.yfblesmartpen.a;

public class b {

    /** Flag the app sets when it leaves the board. */
    public static boolean z;

    private b() {
    }
}
