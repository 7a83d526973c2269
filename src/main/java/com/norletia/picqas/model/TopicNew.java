/*
 * Holds one topic's fields, all as Strings, even numeric-looking ones such as score, grade and
 * reply counts.
 */
package com.norletia.picqas.model;

public class TopicNew {
	public String _id;//唯一键
	public String is_accept;
	public String score;//悬赏金币
	public String accept_time;
	public String author_id;//作者的唯一键
	public String lastmodify;
	public String createtime;
	public String image_url;
	public String subject;
	public String grade;//年级
	public String best_reply_userid;
	public String isself;//是否是自己的问题
	public String top_type;
	public String outtime;
	public String reply_user_count;
	/**
	 * Counts are strings here, so they must be parsed before any arithmetic or comparison.
	 */
	public String reply_count;
	public String url;
	public String content;

}
