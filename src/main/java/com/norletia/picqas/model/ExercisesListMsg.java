package com.norletia.picqas.model;

/**
 * One question of an exercise set: its id, its stem (latex), the set it belongs to and its
 * explanation media. goodTag is not in the JSON: the list sets it on the question whose audio the
 * user praised.
 */
public class ExercisesListMsg {

	public String questionId;

	public String setId;

	public String latex;

	public String audioId;

	public MediaModel media;

	public boolean goodTag;

	public class MediaModel {
		public String id;
		public String subjectText;
		public int duration;
		public String url;
		public int type;
		public int wbType;
	}
}
