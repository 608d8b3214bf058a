/*
 * Holds the newest version, taken from the first object of a JSON array. showVersionUpdateDialog
 * shows its name and notes and hands its version and url to the update service.
 */
package com.telnorix.risk.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最新版本信息（CheckVersionService 返回的第一条记录）
 */
public class AppInfo {

	// 版本号，与本机 versionCode 比较
	private int version;
	// 版本名称
	private String appName = "";
	// 更新说明
	private String appDes = "";
	// 安装包下载地址
	private String appUrl = "";

	/**
	 * 解析 [{"VERSION":..,"APPNAME":..,"APPDES":..,"APPURL":..}]
	 */
	public AppInfo parseJson(JSONArray jsonArray) {
		JSONObject jo = jsonArray.optJSONObject(0);
		// An empty array or a first entry that is not an object gives null, so version stays 0 and
		// the strings stay empty. A missing key also gives 0 or "".
		if (jo != null) {
			version = jo.optInt("VERSION");
			appName = jo.optString("APPNAME");
			appDes = jo.optString("APPDES");
			appUrl = jo.optString("APPURL");
		}
		return this;
	}

	public int getVersion() {
		return version;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppDes() {
		return appDes;
	}

	public String getAppUrl() {
		return appUrl;
	}
}
