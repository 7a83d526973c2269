package com.norletia.picqas.model;

/**
 * One comment on a special.
 */
public class SpecialCommentItem {

	public String loginname;

	public String profileImageUrl;

	public String content;

	public int gender;

	public String replyTime;
}
