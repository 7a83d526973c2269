/*
 * Stand-in for the AMap location SDK's AMapLocation (not served): an android.location.Location copy.
 * There is no reverse geocoding; the address parts are null unless the source Location's extras carry
 * them under the keys "address", "adCode", "province", "city", "district" (a run can set them that way).
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

    private final String address;
    private final String adCode;
    private final String province;
    private final String city;
    private final String district;

    public AMapLocation(Location location) {
        super(location);
        Bundle extras = location.getExtras();
        address = extras != null ? extras.getString("address") : null;
        adCode = extras != null ? extras.getString("adCode") : null;
        province = extras != null ? extras.getString("province") : null;
        city = extras != null ? extras.getString("city") : null;
        district = extras != null ? extras.getString("district") : null;
    }

    public String getAddress() {
        return address;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
