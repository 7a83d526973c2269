package com.norletia.picqas.model;

/**
 * One teacher in the teacher lists. isFollowed, hasAsk and messageNum are changed in place by the
 * lists. gender is 1 for a man and 2 for a woman. distance is in metres and only set in the
 * nearby list.
 */
public class TeacherItem {

	public String teacherId;

	public String nickname;

	public String name;

	public String avatarUrl;

	public int gender;

	public int courseYear;

	public int star;

	public String grades;

	public String subjects;

	public boolean isFollowed;

	public boolean isOrgTeacher;

	public int messageNum;

	public int audioSetNum;

	/**
	 * Share of good evaluations as display text; empty when there is none.
	 */
	public String goodEvalRate;

	public double distance;

	/**
	 * true once the current user asked this teacher about the question.
	 */
	public boolean hasAsk;

	public AudioInfo audioInfo;

	/**
	 * The teacher's explanation audio offered for the current question.
	 */
	public class AudioInfo {
		public String audioId;
		public int copyright;
		public boolean hasBuy;
		public boolean offline;
	}
}
