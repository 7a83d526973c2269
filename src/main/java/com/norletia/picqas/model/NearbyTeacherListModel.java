/*
 * Its result holds totalNum and a list of TeacherItem entries, not NearbyTeacherListItem entries.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class NearbyTeacherListModel {
  public int status;
  public String msg;
  public NeabyTeacherResult result;

  public class NeabyTeacherResult{
    public int totalNum;
    public ArrayList<TeacherItem> data;
  }
}
