/*
 * Pairs a question id with a URL string.
 */
package com.norletia.picqas.model;

public class Question {
    public String questionId;
    public String url;
}
