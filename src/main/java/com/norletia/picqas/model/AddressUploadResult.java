/*
 * Address upload reply: an integer status, a message and a list of strings.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class AddressUploadResult {
    public int status;
    public String msg;
    public ArrayList<String> result;
}
