/*
 * Carries one public flag, isEmpty, which stays false until the sender sets it.
 */
package com.norletia.picqas.event;

/**
 * 是否还有老师可关注
 */

public class BatchFollowTeacherEmptyEvent {
    public boolean isEmpty;
}
