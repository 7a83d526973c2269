/*
 * Nests three levels under a status and a message: a result page with a total count and page
 * number, its list of items, and each item's studentComment record.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class MySubjectBookModel {
  public int status;
  public String msg;
  public MySubjectBookResultModel result;

  public class MySubjectBookResultModel {
    public int totalcount;
    public int pageno;
    public ArrayList<MySubjectBookItemModel> data;
  }

  public class MySubjectBookItemModel {
    public String description;
    public String name;
    public String id;
    public int type;
    public String teacherId;
    public int countAudio;
    /**
     * Holds an object of the inner MySubjectBookComment type, so it is null until set.
     */
    public MySubjectBookComment studentComment;
  }

  public class MySubjectBookComment {
    public String comment;
    public int type;
    public long createTime;
  }
}
