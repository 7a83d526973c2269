/*
 * Purchase reply; result is an empty string on success.
 */
package com.norletia.picqas.model;

public class BuyModel {
    public int status;
    public String msg;
    public String result;

    /**
     * {
     * "status":0,
     * "msg":"",
     * "result":"" //购买成功为空字符串
     * }
     */
}
