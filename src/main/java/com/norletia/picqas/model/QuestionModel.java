/*
 * A question record with ids, image fields, create and update times as longs, flags as booleans,
 * and a list of reason entries, each holding a detail string.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class QuestionModel {
  public long update_time;
  public ArrayList<ReasonItem> reason;
  public int id;
  public String image_id;
  public String image_path;
  public long create_time;
  public boolean isNew;
  public boolean isPay;

  public boolean hasAudio;
  public String from;
  public boolean hasNewAudio;
  public String newAudioQuestionId;
  public int search_type;

  public int audioType;

  public class ReasonItem{
    public String detail;
  }
}
