/*
 * A single-result form of PAModel, with a notifySound flag that starts as false.
 */
package com.norletia.picqas.model;

public class PASingleModel {
    public int status;
    public String msg;
    public QuestionResult result;
    public boolean notifySound = false;
}
