package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Wraps a string status and message around a list of FriendRelation.
 */
public class JudegRelationModel {
    public String status;
    public String msg;
    public ArrayList<FriendRelation> result;
}
