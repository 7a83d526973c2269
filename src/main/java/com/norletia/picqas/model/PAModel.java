/*
 * Holds a status and a message, with a list of QuestionResult entries as its result.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class PAModel {
    public int status;
    public String msg;
    public ArrayList<QuestionResult> result;
}
