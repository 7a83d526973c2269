package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, msg, result} of a teacher list. type and isUpdate are not sent by the server:
 * TeacherApi sets them to the list kind that was asked for and to whether the list is refreshed
 * (replace) or continued (append). nearbyTeacherCount is only set for the nearby list.
 */
public class TeacherListModel {

	public int status;

	public String msg;

	public ArrayList<TeacherItem> result;

	public int type;

	public boolean isUpdate;

	public int nearbyTeacherCount;
}
