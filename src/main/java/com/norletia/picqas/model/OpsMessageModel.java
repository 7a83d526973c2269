/*
 * Its result holds a total and a list of message objects, each with a long creation time, a string
 * id, image and link URLs, text and an int type.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class OpsMessageModel {
  public int status;
  public String msg;

  public OpsMessageResult result;

  public class OpsMessageResult{
    public int total;
    public ArrayList<OpsMessageObj> messages;
  }

  public class OpsMessageObj{
    public long createtime;
    public String _id;
    public String image_url;
    public String url;
    public String content;
    public int type;
  }
}
