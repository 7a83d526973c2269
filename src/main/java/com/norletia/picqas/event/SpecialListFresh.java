package com.norletia.picqas.event;

/**
 *
 * Concern And Cancle Concern Event
 *
 */

public class SpecialListFresh {
    /**
     * These are the same four counters as CommentSpecialListFresh, all zero unless set.
     */
    public int p,evaluateNum,loveState,shareNum;
}
