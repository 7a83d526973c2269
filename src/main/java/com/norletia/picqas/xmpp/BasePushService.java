package com.norletia.picqas.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A started service that hands each start intent, one at a time and in order, to onHandleIntent on
 * its own worker thread. Unlike an IntentService it does not stop when the queue is empty: it stays
 * running (and is restarted by the system) so the push connection can stay up.
 */
public abstract class BasePushService extends Service {

	private final String mName;
	private volatile Looper mServiceLooper;
	private volatile Handler mServiceHandler;
	private volatile boolean mRunning = false;

	/** Id of the worker thread; subclasses check that intents are handled there. */
	protected long mHandlerThreadId;

	/** @param name names the worker thread */
	public BasePushService(String name) {
		super();
		mName = name;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("BasePushService[" + mName + "]");
		thread.start();
		mHandlerThreadId = thread.getId();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new Handler(mServiceLooper) {
			@Override
			public void handleMessage(Message msg) {
				onHandleIntent((Intent) msg.obj);
			}
		};
		mRunning = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = mServiceHandler.obtainMessage();
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
		// Restarted after the system kills it; the restart brings a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mRunning = false;
		mServiceLooper.quit();
		super.onDestroy();
	}

	/** True from onCreate until onDestroy. */
	protected boolean isRunning() {
		return mRunning;
	}

	/**
	 * Handles one start intent on the worker thread. The intent is null when the system restarted
	 * the service.
	 */
	protected abstract void onHandleIntent(Intent intent);
}
