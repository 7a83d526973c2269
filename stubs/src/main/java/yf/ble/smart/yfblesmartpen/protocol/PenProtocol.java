/* Stand-in for the YF BLE smart-pen SDK's protocol state (device SDK, not served). */
package yf.ble.smart.yfblesmartpen.protocol;

public class PenProtocol {

    /** Current data mode of the pen stream (0 or 1); no pen ever changes it here. */
    public static int dataMode = 0;

    private PenProtocol() {
    }
}
