package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Holds a list of TopicNew and a total count kept as a string.
 */
public class MyAskPostAll {

    public ArrayList<TopicNew> topics;
    public String total;

}
