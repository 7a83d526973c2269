package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, msg, result}. The report-type call fills result; the report call itself only
 * gives status and msg. status 0 is success.
 */
public class ReportListModel {

	public int status;

	public String msg;

	public ArrayList<ReportTypeItem> result;
}
