/*
 * Holds a status and a message, with a single int as its result.
 */
package com.norletia.picqas.model;

public class NearTeacherCountModel {
    public int status;
    public String msg;
    public int result;
}
