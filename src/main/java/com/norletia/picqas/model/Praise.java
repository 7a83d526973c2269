/*
 * Holds one int count, 0 until set.
 */
package com.norletia.picqas.model;

/**
 * 点赞数
 */
public class Praise {
  public int praise_count;
}
