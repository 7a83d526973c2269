/*
 * Holds one video's id, name, picture, duration, comment count, description and cc_video_id.
 */
package com.norletia.picqas.model;

public class VideoModel {

	public int id;
	
	public String name;
	
	public String pic;
	
	public int duration;
	
	public int commentcount;
	
	public String description;
	public String cc_video_id;
}
