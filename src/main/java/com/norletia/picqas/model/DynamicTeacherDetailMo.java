package com.norletia.picqas.model;

/**
 * What the teacher dynamic detail screen shows, filled by DynamicTeacherDetailActivity from the
 * first dynamic of a DynamicMode: the teacher header, then either a post (description, up to four
 * images, counts) or an exercise set (audioSet, setId).
 */
public class DynamicTeacherDetailMo {

	public String id;

	public String teacherNickname;
	public String teacherAvatarUrl;
	public int teacherCourseYear;
	/**
	 * null hides the star rating.
	 */
	public Integer teacherStar;
	/**
	 * 1 boy, 2 girl.
	 */
	public int teacherGender;
	public String gradeStr;

	public String description;
	public String createTimeDetailStr;
	public String imageUrl1;
	public String imageUrl2;
	public String imageUrl3;
	public String imageUrl4;
	public Integer countComment;
	public Integer countUpVote;
	public boolean canUpVote;

	/**
	 * Id of the exercise set; set together with audioSet.
	 */
	public String setId;
	/**
	 * Non-null only for an exercise-set dynamic.
	 */
	public AudioSet audioSet;

	/**
	 * The exercise set: type 2 opens the spot-question detail, others the exercise book detail;
	 * price is in fen.
	 */
	public static class AudioSet {
		public String id;
		public int type;
		public int price;
		public String name;
		public int goodCounts;
		public int midCounts;
		public int badCounts;
	}
}
