/*
 * Carries one isEmpty flag; the constructor replaces its false default with the argument.
 */
package com.norletia.picqas.event;

/**
 * 老师列表为空的消息事件
 *
 */
public class TeacherListEmptyEvent {
    public boolean isEmpty=false;

    public TeacherListEmptyEvent(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
