/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface), written for this project.
 * There is no push service here: the calls the app makes are recorded in static fields that a
 * test can read, and the constants carry JPush's broadcast action and extra names.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** The alias and tags of the last setAliasAndTags call (null before any). */
	public static String lastAlias;
	public static Set<String> lastTags;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Only records the values here, where JPush sends them to its server.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		lastAlias = alias;
		lastTags = tags == null ? null : Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
	}
}
