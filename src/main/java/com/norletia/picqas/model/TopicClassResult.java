/*
 * Groups two TagModel lists, toptags and tags, into one result object.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class TopicClassResult {
	public ArrayList<TagModel> toptags;
	public ArrayList<TagModel> tags;


}
