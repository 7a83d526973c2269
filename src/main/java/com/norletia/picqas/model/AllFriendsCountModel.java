/*
 * Wraps an AllFriendsCount result with a string status and a message.
 */
package com.norletia.picqas.model;

public class AllFriendsCountModel {
    public String status;
    public String msg;
    public AllFriendsCount result;
}
