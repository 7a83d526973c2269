/*
 * Holds a status and a message, with one OtherUserInfo profile as its result, null until set.
 */
package com.norletia.picqas.model;

public class OtherUserModel {
  public int status;
  public String msg;
  public OtherUserInfo result;

}
