package com.norletia.picqas.model;

/**
 * Holds a count of new trends, kept as a string.
 */
public class LearnCircleNewsCount {
    public String newTrendCount;
}
