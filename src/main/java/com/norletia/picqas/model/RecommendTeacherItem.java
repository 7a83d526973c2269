package com.norletia.picqas.model;

/**
 * One row of the teacher rank. id is the rank number shown on the row.
 */
public class RecommendTeacherItem {

	public int id;

	public String teacherId;

	public String nick;

	public String avatarUrl;

	public String grades;

	public String subjects;

	public int followedNum;

	/**
	 * Set to true in place when the user follows from the list.
	 */
	public boolean isFollowed;

	/**
	 * true for an organisation rather than a single teacher.
	 */
	public boolean isOrg;
}
