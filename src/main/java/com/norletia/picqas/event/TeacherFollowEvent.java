/*
 * Pairs a teacher id with a follow flag that starts false; both fields are public and set
 * directly.
 */
package com.norletia.picqas.event;

/**
 * 表明是否已经关注，需要在老师详情页面设置一个boolean字段值，通过接口标记
 *
 */
public class TeacherFollowEvent {
    public boolean isFollowNow= false;

    public String teacherId;
}
