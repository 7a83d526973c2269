/*
 * Here status is a String, not an int, and result is a WhoAddAmount.
 */
package com.norletia.picqas.model;

public class NearbyFriendAmountModel {
    public String status;
    public WhoAddAmount result;
    public String msg;
}
