package com.norletia.picqas.model;

/**
 * A subject shown in a pick list. Both fields are Strings.
 */
public class SubjectItem {

	public String subjectId;

	public String name;

	public SubjectItem() {
	}

	public SubjectItem(String subjectId, String name) {
		this.subjectId = subjectId;
		this.name = name;
	}
}
