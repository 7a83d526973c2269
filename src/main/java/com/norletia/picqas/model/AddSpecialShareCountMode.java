/*
 * Server reply to a share-count request, holding a status string and a message.
 */
package com.norletia.picqas.model;

public class AddSpecialShareCountMode {
    public String status;
    public String msg;
}
