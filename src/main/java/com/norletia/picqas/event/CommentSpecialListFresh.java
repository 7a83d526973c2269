package com.norletia.picqas.event;

/**
 * Evaluate Special List Fresh And Refresh Header Event
 */

public class CommentSpecialListFresh {
    /**
     * All four counters read zero when the poster leaves them unset.
     */
    public int p,evaluateNum,loveState,shareNum;
}
