/*
 * Its result holds a total and a list of media entries, each with an id, gold as an int, rates as
 * strings, teacher fields, a type and text.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class QuestionMoreMediasResult {
  public int status;
  public String msg;
  public MediasWithSumModel result;

  public class MediasWithSumModel {
    public int total;
    public ArrayList<MediaModel> audios;
  }

  public class MediaModel {
    public String id;//音频id
    public int  gold;
    public String  comment_rate;
    public String  teacher_id;
    public String  teacher_name;
    public String  rate_type;//评分
    public int type;//语音和图文
    public String media_text;
  }

}
