/*
 * Holds one shared list of activities, added as each screen opens, which exit() finishes together.
 */
package com.telnorix.risk.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 注册流程中打开的界面，注册完成后一并关闭
 */
public class LoginActivityManage {

	private static LoginActivityManage instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	private LoginActivityManage() {
	}

	public static LoginActivityManage getInstance() {
		if (instance == null) {
			instance = new LoginActivityManage();
		}
		return instance;
	}

	/**
	 * 添加界面
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有添加的界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing after finishing keeps a second exit() from finishing them again and drops
		// references to closed screens.
		activityList.clear();
	}
}
