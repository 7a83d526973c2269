/*
 * Holds a scroll type int that is fixed at construction; getScrollType reads it, and with no
 * setter the value cannot change afterwards.
 */
package com.norletia.picqas.event;

/**
 * Recommend List Scroll
 */

public class LearnCircleRecommendScrollEvent {

    private int mScrollType;

    public LearnCircleRecommendScrollEvent(int type) {
        this.mScrollType = type;
    }

    public int getScrollType() {
        return mScrollType;
    }
}
