/*
 * Builds a report on a background thread and, according to the device's network setting, either
 * submits it through CrashHandler or only caches it. Setting 0 submits and setting 1 caches. The
 * cache path sets handler.crashReported itself, and the submit path relies on submitReport to set
 * it.
 */
package com.testin.agent.crash;

import com.testin.agent.model.ReportData;
import com.testin.agent.util.DeviceInfo;
import com.testin.agent.util.ReportSender;

class ReportThread extends Thread{
	
	private final int code;
	private final String title;
	private final String message;
	final CrashHandler handler;

	ReportThread(CrashHandler handler,int code, String title, String message) {
	    this.handler = handler;
		this.code = code;
		this.title = title;
		this.message = message;
	}
	
	@Override
	public void run() {
		//获取上报数据
		ReportData data = ReportSender.createReport(handler.context,code,10 , "", title, message) ;
		switch ( DeviceInfo.getNetworkSetting(handler.context) ){
		//上报数据，如果上报失败，保存到本地缓存中
		case 0:
			handler.submitReport(data);
			break ;
		//不上报，只保存到本地缓存中
		case 1:
			try{
				ReportSender.saveToCache(handler.context,data) ;
			}catch( Exception e ){
				CrashHandler.reportException(e);
			}finally{
				// Set even when caching fails, so a waiting sendSync call can return.
				handler.crashReported = true;
			}
			break ;
		}
		super.run();
	}
}
