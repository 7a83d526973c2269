/*
 * Shared status and message fields; AudioRequestModel extends this class.
 */
package com.norletia.picqas.model;

public class BaseModel {
    public int status;
    public String msg;
}
