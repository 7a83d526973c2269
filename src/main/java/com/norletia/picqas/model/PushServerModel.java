package com.norletia.picqas.model;

/**
 * get push server info
 */

public class PushServerModel {
  public int status;
  public String msg;
  /**
   * Starts non-null, so result fields can be read without a null check unless result is
   * reassigned.
   */
  public PushServerResult result = new PushServerResult();
}
