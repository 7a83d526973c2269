/*
 * Joins a best reply, its question, a list of answers and an is_ask flag.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class QuestionResult {
  public PubReplyMode best_reply;
  public QuestionModel question;
  public ArrayList<AnswerModel> answers;
  public boolean is_ask;
}
