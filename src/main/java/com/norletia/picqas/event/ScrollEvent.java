/*
 * Carries one boolean; the constructor argument isShow is stored as isFirstDisplay.
 */
package com.norletia.picqas.event;

public class ScrollEvent {

    public boolean isFirstDisplay;

    public ScrollEvent(boolean isShow){
        isFirstDisplay = isShow;
    }
}
