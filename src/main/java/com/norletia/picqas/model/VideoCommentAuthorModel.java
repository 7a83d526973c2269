/*
 * Holds a comment author's id, login name, gender and profile image URL.
 */
package com.norletia.picqas.model;

public class VideoCommentAuthorModel {
	public String loginname;
	
	public  int gender;
	
	public String profile_image_url;
	
	public String _id;
	
}
