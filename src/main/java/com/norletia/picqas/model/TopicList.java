/*
 * Holds a total count with lists of PostItem topics and ReplyItem replies.
 */
package com.norletia.picqas.model;

import java.util.ArrayList;

public class TopicList {

	public int total;
	public ArrayList<PostItem> topics;
	public ArrayList<ReplyItem> replies;
}
