package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Holds a message, an int status and a list of KnowledgeItem.
 */
public class KnowledgeModel {
    public String msg;
    public int status;
    public ArrayList<KnowledgeItem> result;
}
