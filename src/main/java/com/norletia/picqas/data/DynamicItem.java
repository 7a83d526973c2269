/*
 * Plain holder bundling one dynamic entry's common part, host and data objects; values are stored
 * and returned by reference without checks, and each getter returns null until its matching setter
 * runs.
 */
package com.norletia.picqas.data;

import com.norletia.picqas.data.DynamicData;
import com.norletia.picqas.data.DynamicHost;
import com.norletia.picqas.model.DynamicItemCommon;

public class DynamicItem {

	private DynamicItemCommon common;
	private DynamicHost host;
	private DynamicData data;

	public DynamicItemCommon getDynamicItemCommon() {
		return common;
	}

	public void setItemCommon(DynamicItemCommon common) {
		this.common = common;
	}

	public DynamicHost getDynamicHost() {
		return host;	
	}

	public void setHost(DynamicHost host) {
		this.host = host;
	}

	public DynamicData getDynamicData() {
		return data;
	}

	public void setData(DynamicData data) {
		this.data = data;
	}

}
