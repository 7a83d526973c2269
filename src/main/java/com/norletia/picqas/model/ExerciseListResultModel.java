package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope of the questions of an exercise set; status is the text "0" on success.
 */
public class ExerciseListResultModel {

	public String status;

	public ArrayList<ExercisesListMsg> result;
}
