/*
 * Response holder with status, message and a list of VideoCommentModel entries.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class VideoCommentListModel {
	
	public String msg;
	
	public int status;
	
	public ArrayList<VideoCommentModel> result;
	
}
