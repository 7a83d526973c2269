package com.norletia.picqas.event;

/**
 *is over follow max
 */
public class TeacherEmptyEvent {
    /**
     * The only constructor always overwrites this false initializer with its argument.
     */
    public boolean isEmpty=false;

    public TeacherEmptyEvent(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
