/*
 * Holds one topic's id, title, text, author, timestamps and counts, with Gson annotations naming
 * each JSON key.
 */
package com.norletia.picqas.model;

import com.google.gson.annotations.SerializedName;

public class Topic {
	/**
	 * Each SerializedName value equals its field name, so renaming a Java field leaves the JSON
	 * key unchanged.
	 */
	@SerializedName("_id")
	public String _id;
	@SerializedName("title")
	public String title;
	@SerializedName("create_at")
	public String create_at;
	@SerializedName("update_at")
	public String update_at;
	@SerializedName("content")
	public String content;
	@SerializedName("author_id")
	public String author_id;
	@SerializedName("reply_count")
	public int reply_count;
	@SerializedName("visit_count")
	public int visit_count;
	@SerializedName("collect_count")
	public int collect_count;
	@SerializedName("last_reply")
	public String last_reply;
	@SerializedName("last_reply_at")
	public String last_reply_at;
}
