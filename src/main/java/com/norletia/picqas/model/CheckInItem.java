/*
 * One check-in day and whether the user checked in.
 */
package com.norletia.picqas.model;

public class CheckInItem {

    public String checkInDate;
    public boolean isCheckIn;

}
