package com.norletia.picqas.model;

/**
 * One subject of a grade: subject_id 1 to 9 and its display name.
 */
public class CircleSubjectItem {

	public int subject_id;

	public String name;
}
