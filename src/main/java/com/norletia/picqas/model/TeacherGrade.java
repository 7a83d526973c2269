package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, result} of the grades and subjects teachers teach. status 0 is success.
 */
public class TeacherGrade {

	public int status;

	public ArrayList<Item> result;
}
