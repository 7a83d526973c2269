/*
 * Pairs a topic id with an int count; neither is checked.
 */
package com.norletia.picqas.model;

public class PraiseRequest {
  public int count;
  public String topic_id;
}
