package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope of a page of a teacher's exercise sets; status is the text "0" on success. pageNo is
 * not in the JSON: the API sets it to the page it asked for.
 */
public class ExercisesListModel {

	public String status;

	public String msg;

	public ArrayList<BdExerciseBookItem> result;

	public int pageNo;
}
