/*
 * Keeps the download address of a newer app version in a static field shared by all instances, so
 * the Update created by AutoUpdateService sees the address recorded by checkModifyAPK through
 * another instance. checkModifyAPK parses the server's version list and may start
 * AutoUpdateService. checkVersion and toUpdate turn the stored address into a full URL and pass it
 * on.
 */
package com.telnorix.risk.autoservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telnorix.risk.utils.Version;

/**
 * 版本更新管理类
 */
public class Update {
	public static final String SERVER_PHONE_URL = "http://app.example/phone/"
			.substring(0, "http://app.example/phone/".indexOf("/phone/"));
	private static String apkDownUrl = "";
	private static Intent autoUpdateService = null;
	private Context context = null;

	public Update(Context context) {
		this.context = context;
	}

	/**
	 * 检查版本号，返回新版本的下载地址
	 */
	public String checkVersion() {
		String path = "";
		if (apkDownUrl != null && !"".equalsIgnoreCase(apkDownUrl)) {
			path = SERVER_PHONE_URL + apkDownUrl;
		}
		return path;
	}

	/**
	 * 检查是否需要有版本需要升级
	 */
	public String checkModifyAPK(String apkVersionPath, Activity activity,
			boolean isStartService) {
		String modifyMsg = "";
		// Cleared first, so an empty or "newest" answer, or a list with no differing version,
		// leaves checkVersion returning an empty string.
		apkDownUrl = "";
		if (apkVersionPath != null
				&& !"".equalsIgnoreCase(apkVersionPath)
				&& !"newest".equalsIgnoreCase(apkVersionPath)) {
			String[] apkInfos = apkVersionPath.split(";");
			if (apkInfos != null) {
				// The list alternates version and address, for example "2.1;a.apk;2.2;b.apk"; an
				// unpaired trailing item is skipped. Each pair whose version differs from the
				// installed one overwrites apkDownUrl and, if requested, starts the service again,
				// so the last differing pair wins.
				for (int i = 0; i + 1 < apkInfos.length; i += 2) {
					String apkVersion = apkInfos[i];
					if (!(apkVersion.equalsIgnoreCase(Version.PROJECT_VERSION_NUMBER))) {
						apkDownUrl = apkInfos[i + 1];
						if (isStartService) {
							openAutoUpdateService(activity);
						}
						modifyMsg = "modifyNow";
					}
				}
			}
		}
		return modifyMsg;
	}

	/** 开启服务 */
	private void openAutoUpdateService(Activity activity) {
		autoUpdateService = new Intent();
		autoUpdateService.setClass(activity, AutoUpdateService.class);
		activity.startService(autoUpdateService);
	}

	/** 停止服务 */
	public static void stopAutoUpdateService(Activity activity) {
		// Does nothing unless openAutoUpdateService has run in this process.
		if (autoUpdateService != null) {
			activity.stopService(autoUpdateService);
		}
	}

	/**
	 * 无新版本
	 */
	public void ShowNewestAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("检查结果");
		builder.setMessage("您安装的已经是最新版本");
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void toUpdate() {
		// Opens the same confirm dialog that the notification opens, carrying the current path,
		// which is empty when no newer version was recorded.
		String downPath = checkVersion();

		Intent i = new Intent(context, ConfirmDailogActivity.class);

		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("path", downPath);
		context.startActivity(i);

	}
}
