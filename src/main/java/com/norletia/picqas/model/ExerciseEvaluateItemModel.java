package com.norletia.picqas.model;

/**
 * One evaluation of an exercise book. type 1 good, 2 so-so, 3 bad; gender 1 boy, 2 girl;
 * createTime in milliseconds.
 */
public class ExerciseEvaluateItemModel {

	public String user_id;

	public String name;

	public String profile_image_url;

	public int gender;

	public int type;

	public String comment;

	public long createTime;
}
