/* Stand-in for the AMap location SDK's listener (obfuscated name e = AMapLocationListener; not served). */
package com.amap.api.location;

import android.location.LocationListener;

public interface e extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
