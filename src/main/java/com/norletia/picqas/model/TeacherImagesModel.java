package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, msg, result} of a teacher's album. status 0 is success.
 */
public class TeacherImagesModel {

	public int status;

	public String msg;

	public ArrayList<TeacherImage> result;

	public class TeacherImage {
		public String imgUrl;
	}
}
