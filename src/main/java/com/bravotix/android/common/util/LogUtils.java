package com.bravotix.android.common.util;

import android.util.Log;

/**
 * 日志工具类. A null message is logged as "null".
 * 
 */
public class LogUtils {

	/**
	 * All messages share this single tag.
	 */
	private static final String TAG = "LogUtils";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

}
