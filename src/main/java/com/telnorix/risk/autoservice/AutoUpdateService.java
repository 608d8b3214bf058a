/*
 * Service that, on each start, checks off the main thread whether a download path for a newer
 * version is known, and if so posts a notification that opens ConfirmDailogActivity. The path
 * comes from Update.checkVersion, which reads the address recorded earlier by
 * Update.checkModifyAPK, so a start before that check finds nothing and posts nothing.
 */
package com.telnorix.risk.autoservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.telnorix.risk.R;

import java.util.TimerTask;

/**
 * 自动更新服务
 */
public class AutoUpdateService extends Service {

	private AutoUpdateTask autoUpdateTask = null;
	private Update update = null;

	TimerTask updateTimerTask = new TimerTask() {

		@Override
		public void run() {
			autoUpdateTask = new AutoUpdateTask();
			autoUpdateTask.execute();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// One Update is kept for the service's lifetime; a new task is built on every start
		// because an AsyncTask can be executed only once.
		if (update == null) {
			update = new Update(AutoUpdateService.this);
		}

		autoUpdateTask = new AutoUpdateTask();
		autoUpdateTask.execute();

		return super.onStartCommand(intent, flags, startId);
	}

	private void updateNotify(String path) {
		Intent i = new Intent(getApplicationContext(),
				ConfirmDailogActivity.class);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("path", path);

		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);

		// FLAG_CANCEL_CURRENT drops any earlier pending intent so the dialog receives the latest
		// path extra.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification notification = new Notification(R.drawable.icon, "安Q",
				System.currentTimeMillis());

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(getApplicationContext(), "安Q", "检测到新的版本,请点击升级", contentIntent);
		notification.contentIntent = contentIntent;
		// Id 101 is also used by NewUpdateService, so their notifications replace one another.
		notificationManager.notify(101, notification);
	}

	class AutoUpdateTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return update.checkVersion();
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty path means no newer version is known, so nothing is shown.
			if (result != null && !result.equals("")) {
				updateNotify(result);
			}
		}

	}

}
