package com.norletia.picqas.model;

/**
 * One comment on a teacher dynamic. type 1 is written by a teacher; the next page of comments is
 * requested with the id of the last one.
 */
public class DynamicTeacherMessageMo {

	public long id;

	public int type;

	public Author author;

	public Data data;

	public class Author {
		/**
		 * 1 boy, 2 girl.
		 */
		public int gender;
		public String nickname;
		public String avatarUrl;
	}

	public class Data {
		public String content;
		/**
		 * Name of the user replied to; null for a plain comment.
		 */
		public String repliedUserName;
		public String createTimeDetailStr;
		public boolean canDelete;
	}
}
