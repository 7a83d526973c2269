package com.norletia.picqas.model;

/**
 * A report reason: its id is sent with the report, its name is shown in the dialog.
 */
public class ReportTypeItem {

	public int _id;

	public String name;
}
