/*
 * Wraps a status and a message around a list of entries, each pairing a question id with an audio
 * id and a latex string.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class MyQuestionListModel {
  public int status;
  public String msg;
  public ArrayList<MyQuestionModel> result;

  public class MyQuestionModel{
    public String audioId;
    public String questionId;
    public String latex;
  }
}
