/*
 * Answer-detail reply envelope around topic and reply lists.
 */
package com.norletia.picqas.model;

public class AnswerDetailOuterWhole {
    public String status;
    public String msg;
    public AnswerDetailDataWhole result;
}
