/*
 * Carries a status code, a message, a refresh flag and a list of inner items, each with an id,
 * title, content, times and type codes.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class MyCollectionModel {
  public int status;
  public String msg;
  public boolean isRefresh;
  public ArrayList<MyCollectionModelItem> result;

  public class MyCollectionModelItem{

    public int id;
    public String title;
    public String content;
    public String title_url;
    public int status;
    public long update_time;
    public int special_id;
    public int type;
  }
}
