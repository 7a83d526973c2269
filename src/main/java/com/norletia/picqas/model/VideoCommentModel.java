/*
 * Joins one comment's content with its author into a single entry.
 */
package com.norletia.picqas.model;

public class VideoCommentModel {
	public VideoCommentContentModel comment;
	public VideoCommentAuthorModel author;
}
