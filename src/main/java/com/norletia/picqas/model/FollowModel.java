package com.norletia.picqas.model;

/**
 * Answer of following or unfollowing a teacher. isFollow is not in the JSON: TeacherApi sets it
 * to true for a follow and false for an unfollow.
 */
public class FollowModel {

	public boolean isFollow;
}
