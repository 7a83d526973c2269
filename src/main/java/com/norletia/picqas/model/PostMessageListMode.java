/*
 * Here status is a String, and the result is one MessageContent.
 */
package com.norletia.picqas.model;

/**
 * 推送的消息列表
 */
public class PostMessageListMode {
  public String status;
  public String msg;
  public MessageContent result;
}
