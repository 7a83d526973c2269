/*
 * Response holder with status, message and a list of VideoModel entries.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class VideoListModel {
	
	public String msg;
	
	public int status;
	
	public ArrayList<VideoModel> result;

}
