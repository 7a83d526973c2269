/*
 * Holds a status, a message, a payResult string and an OrderInfo whose orderNo starts empty, not
 * null.
 */
package com.norletia.picqas.model;

public class PayModel {
	public int status;
	public String msg;
	public String payResult;
  public OrderInfo result;
	public class OrderInfo {
		public String orderNo = "";
    public String arg;
	}
}
