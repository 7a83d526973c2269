/*
 * Passes AMap location fixes to a single listener. The constructor stores the context and listener
 * and then calls init. init gets an object from f.a and calls b on it with this instance as the
 * callback, but only while the field is null, so repeated init calls do nothing. removeLocation
 * calls a and c on that object and clears the field, after which init can start again. Only the
 * AMapLocation callback does anything; the four callbacks that take an Android Location, a
 * provider name or a status are empty.
 */
package com.norletia.picqas.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.e;
import com.amap.api.location.f;

public class LocationManager implements e {
    /**
     * May be null; fixes that arrive then are dropped.
     */
    private LocationFinishedListener locationFinisheListener;

    private Context mContext;
    public LocationManager(Context context, LocationFinishedListener locationFinisheListener) {
        mContext = context;
        this.locationFinisheListener = locationFinisheListener;
        init();
    }

    /**
     * Null means not yet started or already removed; init and removeLocation both test it.
     */
    private f mAMapLocationManager;
    public void init() {

        if (mAMapLocationManager == null) {
            mAMapLocationManager = f.a(mContext);
            //lbs定位，位置变化最小距离:10米，时间间隔:60 秒
            mAMapLocationManager.b("lbs", 60000L, 10.0F, this);
        }
    }

    public void removeLocation() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.a(this);
            //销毁定位客户端。
            mAMapLocationManager.c();
        }
        // Cleared after teardown so a later init call builds a fresh object.
        mAMapLocationManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * The only callback with a body, so listener code runs only for AMapLocation results.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (locationFinisheListener != null) {
            locationFinisheListener.onLocationFinish(aMapLocation);
        }
    }

    public interface LocationFinishedListener {
        public void onLocationFinish(AMapLocation aMapLocation);
    }
}
