/*
 * Carries one public flag, isEmpty; with no constructor, it starts false until assigned.
 */
package com.norletia.picqas.event;

/**
 * 是否关注了附近的老师
 */

public class BatchFollowTeacherEvent {
    public boolean isEmpty;

}
