package com.norletia.picqas.model;

public class TopicClassModel {
	public String msg;
	/*
	 * result下包含
	 *	tags	Json数组	用户标签列表
	 *	toptags	Json数组	置顶标签列表
	 */
	public int status;
	/**
	 * Holds the tags and toptags lists named in the comment above status.
	 */
	public TopicClassResult result;
}
