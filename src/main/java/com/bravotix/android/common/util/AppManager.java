package com.bravotix.android.common.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 * 
 */
public class AppManager {

	/**
	 * Static and shared by the whole process. It keeps strong references until finishActivity or
	 * AppExit removes them.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static final AppManager instance = new AppManager();

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity: removes it from the stack and finishes it unless it is already
	 * finishing (the usual caller is its own onDestroy).
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removes only the first occurrence, so an activity added twice keeps one entry.
			activityStack.remove(activity);
			// Skips finish when the call comes from the activity's own onDestroy, where it is
			// already finishing.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用程序: finishes every tracked activity, then ends the process.
	 */
	public void AppExit(Context context) {
		// Iterates a copy, in case finishing one calls back into finishActivity.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
		// finish only schedules the close, so onDestroy of these activities may not run before the
		// process is killed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
