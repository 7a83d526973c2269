package com.norletia.picqas.model;

/**
 * One evaluation of a courseware: star rating, text, author name and creation time, all as text.
 */
public class EvaluateListItem {

	public String star;

	public String content;

	public String user_loginname;

	public String create_time;
}
