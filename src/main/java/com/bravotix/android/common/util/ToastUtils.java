package com.bravotix.android.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 * 
 */
public class ToastUtils {

	/**
	 * Shows a short toast; call on the main thread.
	 */
	public static void show(Context context, String text) {
		// Each call queues its own toast, so repeated calls show one after another.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

}
