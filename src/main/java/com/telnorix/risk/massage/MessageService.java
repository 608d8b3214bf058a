/*
 * A bound Android service whose bind step forwards the caller's "path" extra in a broadcast, while
 * the other lifecycle callbacks only log. Each onBind call sends one broadcast with the action
 * com.telnorix.risk.message and then returns the shared LocalBinder, through which a client in the
 * same process can reach this service instance.
 */
package com.telnorix.risk.massage;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class MessageService extends Service {

	private static final String TAG = "MessageService";

	@Override
	public IBinder onBind(Intent intent) {
		// Null when the binding intent carries no "path" extra, and the broadcast then carries
		// that null value.
		String androidUrl = intent.getStringExtra("path");
		// 显示应用消息
		Intent broadcast = new Intent("com.telnorix.risk.message");
		broadcast.putExtra("path", androidUrl);
		sendBroadcast(broadcast);
		return binder;
	}

	// onCreate方法创建服务后第一个调用的方法,开发者可以在该方法中执行一些初始化操作。
	// 需要注意的是,服务只会被创建一次。
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
	}

	// onStart方法已经废弃，推荐使用onStartCommand方法代替。
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		super.onStart(intent, startId);
	}

	// onStartCommand方法在每次服务开始的时候被调用。
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		// 返回START_STICKY--service进程被kill后保留开始状态，但不保留传递的Intent对象，
		// 随后系统会尝试重新创建service并调用onStartCommand，此时可能获取到null的Intent对象。
		return Service.START_STICKY;
	}

	// onDestroy方法在服务销毁的时候被调用
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	private IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		MessageService getService() {
			return MessageService.this;
		}
	}
}
