/*
 * Check-in reply with a status and one item, but no msg field.
 */
package com.norletia.picqas.model;

public class CheckInModel {
    public int status;
    public CheckInItem result;
}
