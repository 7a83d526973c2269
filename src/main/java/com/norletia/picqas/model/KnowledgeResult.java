package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Holds a string status and message around a list of Item.
 */
public class KnowledgeResult {
    public String status;
    public String msg;
    public ArrayList<Item> result;
}
