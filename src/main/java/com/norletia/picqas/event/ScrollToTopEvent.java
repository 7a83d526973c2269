/*
 * Holds a boolean fixed at construction and read through getisScrollToTop; there is no setter, so
 * an instance keeps its value.
 */
package com.norletia.picqas.event;

/**
 * 置顶事件
 */

public class ScrollToTopEvent {

    private boolean isScrollToTop;

    public ScrollToTopEvent(boolean isScrollToTop){
        this.isScrollToTop = isScrollToTop;
    }

    public boolean getisScrollToTop(){
        return isScrollToTop;
    }
}
