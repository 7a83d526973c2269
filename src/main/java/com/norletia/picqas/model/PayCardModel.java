/*
 * Carries only a status code and a message, with no result payload.
 */
package com.norletia.picqas.model;

public class PayCardModel {
  public int status;
  public String msg;
}
