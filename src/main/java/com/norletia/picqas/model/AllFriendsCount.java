/*
 * Friend count, which the server sends as a string.
 */
package com.norletia.picqas.model;

public class AllFriendsCount {
    public String friends_count;
}
