/*
 * Wraps a TopicList result with status and message, plus a refresh flag.
 */
package com.norletia.picqas.model;

public class TopicListModel {
	public int status;
	public String msg;
	public TopicList result;
	/**
	 * 是否刷新列表
	 */
	public boolean isRefresh;
}
