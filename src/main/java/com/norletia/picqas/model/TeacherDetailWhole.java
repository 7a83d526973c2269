package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {success, data} of the teacher home page. success is a String, "true" on success;
 * only the first element of data is shown.
 */
public class TeacherDetailWhole {

	public String success;

	public ArrayList<TeacherDetailModel> data;
}
