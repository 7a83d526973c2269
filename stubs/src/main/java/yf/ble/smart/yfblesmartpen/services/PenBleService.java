/*
 * Stand-in for the YF BLE smart-pen SDK's service (device SDK, not served): a bindable Service with
 * no pen behind it. Binding returns a LocalBinder whose getService() gives this service; connecting
 * always fails.
 */
package yf.ble.smart.yfblesmartpen.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class PenBleService extends Service {

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public PenBleService getService() {
            return PenBleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Resets the pen connection; there is none. */
    public void a() {
    }

    /** Connects to the pen at address; there is no pen, so this fails. */
    public boolean a(String address, int type) {
        return false;
    }
}
