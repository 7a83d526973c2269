package com.norletia.picqas.model;

/**
 * A grade, or any other id/name pair shown in a pick list (sort orders, kinds). Both fields are
 * Strings.
 */
public class GradeItem {

	public String _id;

	public String name;

	public GradeItem() {
	}

	public GradeItem(String _id, String name) {
		this._id = _id;
		this.name = name;
	}
}
