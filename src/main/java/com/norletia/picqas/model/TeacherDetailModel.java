package com.norletia.picqas.model;

/**
 * A teacher's profile on the teacher home page. gender ("1" man, "2" woman) and isFollowed
 * ("true" when followed) are Strings here, unlike in TeacherItem.
 */
public class TeacherDetailModel {

	public String nickname;

	public String name;

	public String avatarUrl;

	public String gender;

	public String courseYear;

	public String grades;

	public String subjects;

	public int star;

	public String isFollowed;

	/**
	 * The teacher's introduction, shown on the summary tab.
	 */
	public String selfDescription;
}
