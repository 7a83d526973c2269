package com.norletia.picqas.model;

/**
 * A subject ("class") as Utils.getClassModelById returns it: its index (subject id minus 1), its
 * name and the drawable resource of its icon.
 */
public class ClassModel {

	private int classId;

	private String className;

	private int classDrawable;

	public ClassModel(int classId, String className, int classDrawable) {
		this.classId = classId;
		this.className = className;
		this.classDrawable = classDrawable;
	}

	public int getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public int getClassDrawable() {
		return classDrawable;
	}
}
