package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Wraps a string status and message around a list of InteractionStudyListItem.
 */
public class InteractionStudyListWhole {
    public String status;
    public String msg;
    public ArrayList<InteractionStudyListItem> result;
}
