/*
 * Chapter list reply: a status string, a message and a list of ChapterItem.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * 获取公式列表
 */
public class ChapterModel {
    public String status;
    public String msg;
    public ArrayList<ChapterItem> result;

}
