/*
 * Turns a URL-encoded JSON push payload into a system notification for the signed-in user. notify
 * decodes the message, checks that its receiveuser matches the stored user id, and passes the
 * payload's id, Androidurl and content to initMessageNotification. That method splits an optional
 * type suffix off the content and posts a notification that opens NotifiMessageActivity with the
 * path and id.
 */
package com.telnorix.risk.massage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.NotifiMessageActivity;
import com.telnorix.risk.utils.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifier {
	private UserInfo userinfo;
	private Context context;

	public Notifier(Context context) {
		this.context = context;
		userinfo = new UserInfo(context);
	}

	public void notify(String notificationId, String apiKey, String title,
			String message, String uri) {

		String userid = userinfo.getUserid();
		if (message != null) {
			try {
				String decoded = URLDecoder.decode(message, "utf-8");
				JSONObject json;
				json = new JSONObject(decoded);
				// Payloads addressed to another user are dropped silently, and so is any payload
				// when the stored user id is empty. A missing JSON key ends in the JSONException
				// branch.
				if (userid.equals(json.getString("receiveuser"))
						&& !"".equals(userid)) {
					initMessageNotification(context, json.getString("id"),
							json.getString("Androidurl"),
							json.getString("content"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 消息通知
	 */
	public static void initMessageNotification(Context context, String id,
			String path, String message) {
		String content;
		String type = "0";
		// Text after the $TYPE$ marker selects the notification id. For example, hello$TYPE$3
		// shows hello and uses type 3, giving id 10086 + 3 = 10089.
		if (message != null && message.indexOf("$TYPE$") > -1) {
			content = message.substring(0, message.indexOf("$TYPE$"));
			type = message.substring(message.indexOf("$TYPE$") + "$TYPE$"
					.length(), message.length());
		} else {
			content = message;
		}
		// 获取系统消息服务,并将其强转NotificationManager对象
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 实例化intent对象，并将其指向某个Activity
		Intent intent = new Intent(context, NotifiMessageActivity.class);
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("path", path);
		intent.putExtra("id", id);
		// 使用PendingIntent封装intent对象
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id.hashCode(),
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// 设置Notification的相关属性
		Notification notification = new Notification(R.drawable.icon, content,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(context, "安Q", content, pendingIntent);
		notification.contentIntent = pendingIntent;
		// 通知id按消息类型区分
		int notificationId = 10000 + 86;
		try {
			// A non-numeric type falls back to the base id, so all such messages share one
			// notification slot and replace each other.
			notificationId = notificationId + Integer.parseInt(type);
		} catch (Exception e) {
			Log.e("Notifier", e.toString());
			notificationId = 10000 + 86;
		}
		notificationManager.notify(notificationId, notification);
	}

}
