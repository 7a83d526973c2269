/*
 * Reports crashes and exceptions to a remote endpoint, falling back to a local cache.
 * uncaughtException runs a synchronous report through sendSync, which starts a ReportThread and
 * spins until crashReported is set. It then passes the crash to the handler that was the default
 * when this object was built. submitReport sends the new report together with any cached one, and
 * it uses the response code to decide what to keep in the cache. crashReported is shared with
 * ReportThread and is the only signal the waiting thread sees.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.base.Logger;
import com.testin.agent.entity.JsonPayload;
import com.testin.agent.model.CrashCache;
import com.testin.agent.model.ReportData;
import com.testin.agent.util.DeviceInfo;
import com.testin.agent.util.LogUtils;
import com.testin.agent.util.NetUtils;
import com.testin.agent.util.ReportSender;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created lazily on first use; the context from the first getInstance call is kept, and later
	 * contexts are ignored.
	 */
	private static CrashHandler instance = null;
	/**
	 * Captured once at construction, so uncaughtException delegates to whatever handler was
	 * installed at that moment.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	Context context;
	/**
	 * Volatile because ReportThread writes it while sendSync polls it from another thread.
	 */
	volatile boolean crashReported = false;
	boolean exceptionReported = false;
	/**
	 * Set on the first uncaught exception so that a second one kills the process instead of
	 * reporting again.
	 */
	private volatile boolean crashHandled = false;

	private CrashHandler( Context context){
		this.context = context ;
		initDefaultHandler();
	}
	
	public static CrashHandler getInstance(Context context) {
		if ( instance == null ){
			instance = new CrashHandler(context);
		}
		return instance ;
	}
	
	private void initDefaultHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler() ;
	}

	void submitReport(ReportData data) {
		
		//上报crash信息
		JsonPayload transpond = new JsonPayload();
		
		//获取缓存中的crash信息
		CrashCache cache = new CrashCache(context);
		JsonPayload cachedCrash = cache.getCachedCrash() ;
		
		// When offline, the report is only cached, and the flag is set here because this return
		// skips the finally below.
		if ( !NetUtils.isNetworkAvailable(context) ){//网络不可用
			ReportSender.saveToCache(context,data) ;
			Logger.info("TesetinCrashHandler","Current network is disconnected or disabled");
			crashReported = true;
			return ;
		} else {//网络可用 
			// Type 10 is sent as a "submit" crash and type 11 as an "exception". Any other type
			// leaves the payload's action and data unset.
			switch ( Integer.valueOf(data.getType()) ){
			case 10:
				transpond.setAction( "submit" ) ;
				transpond.setData( ReportSender.buildCrashData(data) );
				break ;
			case 11:
				transpond.setAction( "exception" ) ;
				transpond.setData( ReportSender.buildExceptionData(data) );
				break;
			}
		}
		
		
		//组建需要上报的infos信息体json字符串
		JSONArray infos = new JSONArray() ;
		// The new report goes first and the cached one, if any, second, so both are sent in one
		// request.
		infos.put(transpond.toJson());
		//如果缓存中有crash信息，添加到json数组中，一起上报
		if (cachedCrash != null){
			infos.put(cachedCrash.toJson());
		}
		
		try {
			LogUtils.setTimestamp((Long) null);
			int timeout = DeviceInfo.getTimeout(context);
			String response = ReportUploader.post(NetUtils.buildUrl("/cpi/crash"), infos.toString() ,"submore",timeout) ;
			
			// Returning here still runs the finally, so crashReported is set.
			if ( TextUtils.isEmpty(response) ){ //返回信息为空
				ReportSender.saveToCache(context,data) ;
				return ;
			}
			
			JSONObject obj = new JSONObject(response);
			int enCode = obj.getInt("en");
			switch (enCode) {
			// An "en" of 0 means the server accepted the batch, so the cached crash is deleted.
			// Any other code caches the new report and updates the cached entry.
			case 0:
				//请求成功
				if ( cachedCrash != null ){
					cache.deleteCrash(-1);
				}
				break ;
			default:
				//请求失败，保存到本地缓存中
				ReportSender.saveToCache(context,data) ;
				if ( cachedCrash != null ){
					cache.updateCrash(-1);
				}
				break;
			}
		}catch (Exception e) {
			// An error while posting or parsing keeps the report in the cache and also sends the
			// error itself to the server.
			ReportSender.saveToCache(context,data) ;
			reportException(e);
		}finally{
			crashReported = true;
		}
	}
	
	/**
	 * Sends the stack trace of an internal failure with a fixed 30-second timeout. Any error
	 * raised while doing so is only logged.
	 */
	public static void reportException(Exception ex){
		try {
			//组建exception的信息体json字符串
			JSONObject jsonData = new JSONObject();
			jsonData.put("et", LogUtils.getStackTraceString(ex));
			String s = jsonData.toString() ;
			ReportUploader.post(NetUtils.buildUrl("/cpi/crash"), s ,"sdkcatch",30000);
		} catch (Exception e) {
			Logger.error("TesetinCrashHandler", "Exception: "+ e.toString());
		} 
	}
	
	public void sendSync(int threadType, String threadName, String crashInfo) {
		if (context == null) {
			reportException( new Exception("mContext is null") );
			return;
		}
		LogUtils.setTimestamp((Long) null);
		// The flag is cleared before the thread starts, so the loop below waits for this report
		// and not an earlier one.
		crashReported = false;
		new ReportThread(this,threadType, threadName, crashInfo).start();
		//如果是synchronize上报，等待上报完成
		while(!crashReported){
			//等待上报
			try {
				Thread.sleep(1);
			} catch (Exception e) {
				reportException( e );
			}
		}
	}
	
	public void sendAsync(int threadType, String threadName, String crashInfo) {
		if (context == null) {
			return;
		}
		if ( exceptionReported ) {
			Logger.error("TesetinCrashHandler", "Exception info is reported");
			return;
		}
		LogUtils.setTimestamp((Long) null);
		new ReportThread(this,threadType, threadName, crashInfo).start();
	}
	
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (crashHandled) {
			Logger.error("TesetinCrashHandler", "Crash info is reported");
			Process.killProcess(Process.myPid());
		} else {
			crashHandled = true;
			// The stack trace is passed as the thread-name argument, which ReportThread uses as
			// the report title.
			sendSync(0 , LogUtils.getStackTraceString(ex) , "");
			defaultHandler.uncaughtException(thread, ex);
		}
	}
	
}
