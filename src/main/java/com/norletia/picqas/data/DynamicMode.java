/*
 * Response-style container with a status, a message and a list of DynamicItem entries; the
 * constructor creates the list empty, so it is never null.
 */
package com.norletia.picqas.data;

import com.norletia.picqas.data.DynamicItem;

import java.util.ArrayList;

public class DynamicMode {

	private String status;
	private String msg;
	private ArrayList<DynamicItem> result;

	public DynamicMode(String status, String msg) {
		this.status = status;
		this.msg = msg;
		result = new ArrayList<>();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Appends to the current list rather than replacing it, so calling it twice keeps both
	 * batches.
	 */
	public void setDynamicList(ArrayList<DynamicItem> dynamic) {
		result.addAll(dynamic);
	}

	public ArrayList<DynamicItem> getDynamicList() {
		return result;
	}

	public void addDataItem(DynamicItem dynamicItem) {
		result.add(dynamicItem);
	}

}
