/*
 * Groups province, city and district, each as an int id plus a name; unset ids stay 0 and names
 * null.
 */
package com.norletia.picqas.event;

public class DistrictIdPost {
    public int provinceId;
    public String provinceName;
    public int cityId;
    public String cityName;
    public int districtId;
    public String districtName;
}
