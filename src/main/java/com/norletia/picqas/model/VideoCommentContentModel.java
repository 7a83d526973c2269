/*
 * Holds one comment's id, text, author user id and creation time.
 */
package com.norletia.picqas.model;

public class VideoCommentContentModel {
	public String _id;
	public String content;
	public String user_id;
	public long createtime;

}
