/*
 * Handles JPush broadcasts. A received custom message becomes a system notification, and tapping
 * it re-sends the same bundle under the notification-opened action. On that second pass the
 * receiver asks the server to delete the message and then opens a screen chosen from the push
 * extras. The delete request is posted through HttpUtils, and its reply is discarded.
 */
package com.telnorix.risk.massage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.bravotix.android.common.http.HttpUtils;
import com.bravotix.android.common.http.StringCallBack;
import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.attendance.AttendanceDateListActivity;
import com.telnorix.risk.activity.hiddendanger.NewfindingActivity;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String ACTION_MESSAGE_OPENED = "cn.jpush.android.intent.MESSAGE_OPENED";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 初始化  message通知
			initMessageNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			deleteMessage(bundle.getString(JPushInterface.EXTRA_MSG_ID),
					new UserInfo(context).getUserid());
			toActivity(context, bundle);

		}
	}

	/**
	 * Chooses the target from the "type" field of the JSON extras, where 11, 13 and 15 each open
	 * their own activity. Otherwise a non-empty message text other than the fixed title string is
	 * appended to the phone base address and opened in NewWebActivity. When nothing matches, no
	 * activity starts.
	 */
	private void toActivity(Context context, Bundle bundle) {
		String msgContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String msgType = null;

		// Malformed extras leave msgType null, so only the message-text branch can match.
		if (!StringUtils.isBlank(extras)) {
			try {
				msgType = new JSONObject(extras).optString("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent();
		// A receiver context has no activity task, so FLAG_ACTIVITY_NEW_TASK is required to start
		// an activity from it.
		if (msgType != null && msgType.equals("11")) {// 新家庭成员
			intent = new Intent(context, ClassMembersActivity.class);
			intent.putExtra("messagesend", "push");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		} else if (msgType != null && msgType.equals("13")) {// 新增隐患
			intent = new Intent(context, NewfindingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		} else if (msgType != null && msgType.equals("15")
				) {// 学生考勤
			intent = new Intent(context, AttendanceDateListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		} else if (msgContent != null && !"".equals(msgContent)
				&& !"安Q".equals(msgContent)) {
			// The text is appended unencoded, so a message of news.html opens the base address
			// followed by news.html.
			String reload = "http://yeaq.example/phone/" + msgContent;
			intent = new Intent(context, NewWebActivity.class);
			intent.putExtra("url", reload);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		}
	}

	/**
	 * 消息通知
	 */
	public void initMessageNotification(Context context, Bundle bundle) {
		// The push title becomes the notification's body text.
		String content = bundle.getString(JPushInterface.EXTRA_TITLE);
		// 获取系统消息服务,并将其强转NotificationManager对象
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 点击通知时重新发出通知打开的广播，并携带推送内容
		Intent intent = new Intent();
		// Carrying the whole bundle lets the opened pass read the message id, text and extras
		// again.
		intent.putExtras(bundle);
		intent.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
		intent.addCategory(context.getPackageName());

		// 使用PendingIntent封装intent对象
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, bundle.getString(JPushInterface.EXTRA_MSG_ID).hashCode(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 设置Notification的相关属性
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setContentTitle("安Q").setContentText(content)
				.setContentIntent(pendingIntent).setTicker("安Q有一条新的消息")
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.icon);
		// The id comes from the numeric message id. If that fails to parse, the first five
		// characters are dropped and the rest is parsed, so abcde12345 gives 12345. A second
		// failure propagates out of this method.
		int notificationId = 0;
		try {
			notificationId = Integer.valueOf(bundle
					.getString(JPushInterface.EXTRA_MSG_ID));
		} catch (Exception e) {
			notificationId = Integer.valueOf(bundle.getString(
					JPushInterface.EXTRA_MSG_ID).substring(5));
		}
		// A repeated id replaces the earlier notification rather than adding another.
		notificationManager.notify(notificationId, builder.getNotification());
	}

	/**
	 * 删除message
	 * 
	 * @param messageid
	 * @param userid
	 */
	public void deleteMessage(String messageid, String userid) {
		// The ids are placed in the query exactly as given.
		String processURL = "http://yeaq.example/phone"
				+ "/deleteMessage.action?msgid=" + messageid + "&userid="
				+ userid;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.post(processURL, new StringCallBack() {
			@Override
			public void onSuccess(String json) {
			}

		});
	}

}
