package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * banners
 */
public class OpsUriModel {
  public int status;
  public String msg;
  public ArrayList<Banners> banners;

  public OpsUriModel(){

  }

  /**
   * This is a non-static inner class; there is one Banners entry per element of the list.
   */
  public class Banners{
    public String _id;
    public String name;
    public String picture_url;
    public String url;
  }
}
