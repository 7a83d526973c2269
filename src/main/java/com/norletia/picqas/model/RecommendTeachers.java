package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * The teacher rank. isUpdate is not sent by the server: TeacherApi sets it to tell a refresh
 * (replace the list) from a next page (append).
 */
public class RecommendTeachers {

	public boolean isUpdate;

	public ArrayList<RecommendTeacherItem> result;
}
