package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Grade list. type is not sent by the server: GetGradeSubjectApi copies the requested list type
 * onto it, 0 for the user's grades and 1 for the tag grades.
 */
public class GradeWhole {

	public int type;

	public ArrayList<GradeItem> result;
}
