/*
 * Holds a status and a message, with a Praise count as its result.
 */
package com.norletia.picqas.model;

public class PraiseMode {
  public int status;
  public String msg;
  public Praise result;
}
