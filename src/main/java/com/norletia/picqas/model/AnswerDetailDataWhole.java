package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * total is a String, and topics and replies are separate lists.
 */
public class AnswerDetailDataWhole {
    public String total;
    ///< Topic item details
    public ArrayList<PostItemNew> topics;
    ///< Reply item details
    public ArrayList<ReplyItemNew> replies;
}
