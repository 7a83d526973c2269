package com.norletia.picqas.model;

/**
 * One reply of a question, or the question header built from its topic. Both parts start as
 * fresh objects, so a new item can be filled field by field.
 */
public class ReplyItemNew {

	public Reply reply = new Reply();

	public AuthorNew author = new AuthorNew();

	/**
	 * Every field is a String. createtime and lastmodify are millisecond timestamps written as
	 * decimal strings. is_accept is "true" once a reply was accepted.
	 */
	public class Reply {
		public String _id;
		public String author_id;
		public String content;
		public String image_url;
		public String createtime;
		public String lastmodify;
		public String is_accept;
		public String accept_time;
		public String best_reply_userId;
		public String post_score;
		public String score;
		public String grade;
		public String subject;
	}
}
