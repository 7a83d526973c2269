package com.norletia.picqas.model;

/**
 * Wraps a string status and message around one LearnCircleNewsCount.
 */
public class LearnCircleNewsCountModel {
    public String status;
    public String msg;
    public LearnCircleNewsCount result;
}
