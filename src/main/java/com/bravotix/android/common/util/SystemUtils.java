package com.bravotix.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 系统信息工具类
 * 
 */
public class SystemUtils {

	/**
	 * 获取当前应用的版本名 (versionName of the installed package).
	 */
	public static String getAppVersion(Context context) {
		try {
			// versionName can be null when the manifest declares none.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Our own package is always installed; this cannot normally happen.
			LogUtils.e(e.getMessage());
			// Returns "" instead of null, so callers can use the result directly.
			return "";
		}
	}

	/**
	 * 判断网络是否连接 (needs ACCESS_NETWORK_STATE).
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network. isConnected is false while the network is still
		// connecting.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 隐藏软键盘. Does nothing when no view has focus.
	 */
	public static void hideKeyBoard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any focused view's window token works for hiding the keyboard; flag 0 hides it
			// unconditionally.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

}
