/*
 * Downloads an update package to a cache folder on a worker thread and reports progress, success
 * and failure through one notification. onStartCommand reads the title and URL extras, names the
 * target file after the title, posts a 0% notification and starts updateRunnable. The runnable
 * writes the file through downloadUpdateFile, which updates that notification as bytes arrive,
 * then posts one message to updateHandler. The handler runs on the main thread, where the service
 * and the Handler are created, and turns the notification into an install prompt or a failure
 * notice. All three share the notification and file fields.
 */
package com.telnorix.risk.autoservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bravotix.android.common.http.utils.FileUtils;
import com.telnorix.risk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NewUpdateService extends Service {

	private String titleId;

	private String downloadurl;

	private static final int DOWNLOAD_COMPLETE = 1;
	private static final int DOWNLOAD_FAIL = 2;

	private File updateDir = null;
	private File updateFile = null;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;

	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			titleId = intent.getStringExtra("titleId");
			downloadurl = intent.getStringExtra("appurl");

			File file = FileUtils.getSaveFolder("beian/cache");
			// updateDir and updateFile are assigned only when external storage is mounted.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				updateDir = file;
				updateFile = new File(updateDir.getPath(), titleId + ".apk");
			}
			updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			updateNotification = new Notification();

			updateIntent = new Intent();
			// This placeholder intent backs the progress and failure notices until a completed
			// download swaps in the install intent.
			updatePendingIntent = PendingIntent.getActivity(this, 0,
					updateIntent, 0);
			updateNotification.icon = R.drawable.icon;
			updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			updateNotification.tickerText = "开始下载";
			updateNotification.setLatestEventInfo(this, "安Q", "0%",
					updatePendingIntent);
			// Id 101 is reused by every later progress, completion and failure update, so each one
			// replaces the previous one.
			updateNotificationManager.notify(101, updateNotification);

			new Thread(new updateRunnable()).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void cancelNotify() {

		updateNotificationManager.cancelAll();
	}

	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			// DOWNLOAD_COMPLETE shows the install prompt and stops the service. DOWNLOAD_FAIL
			// updates the notice and leaves the service running. Any other code just stops the
			// service.
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				showNotification();
				break;
			case DOWNLOAD_FAIL:
				updateNotification.setLatestEventInfo(NewUpdateService.this,
						"安Q", "下载失败,点击取消。", updatePendingIntent);

				updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				updateNotificationManager.notify(101, updateNotification);
				break;
			default:
				stopSelf();
			}
		}

		// Replaces the pending intent with one that opens the downloaded file as a package
		// archive, which asks the system to install it. It then stops the service because the work
		// is done.
		private void showNotification() {

			Uri uri = Uri.fromFile(updateFile);

			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri,
					"application/vnd.android.package-archive");

			updatePendingIntent = PendingIntent.getActivity(
					NewUpdateService.this, 0, installIntent, 0);

			updateNotification.defaults = Notification.DEFAULT_SOUND;

			updateNotification.setLatestEventInfo(NewUpdateService.this, "安Q",
					"下载完成,点击安装。", updatePendingIntent);

			updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			updateNotificationManager.notify(101, updateNotification);

			stopSelf();
		}
	};

	/* 后台下载安装包 */
	class updateRunnable implements Runnable {
		/**
		 * Obtained once when the runnable is built, and its what field is set before sending, so
		 * each runnable sends at most one message.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long downloadSize = downloadUpdateFile(downloadurl, updateFile);
				// A zero-byte result sends nothing, so no notice appears and the service keeps
				// running.
				if (downloadSize > 0) {

					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Streams the URL into saveFile in 4096-byte reads, overwriting the file, and returns the
	 * number of bytes written. It throws on a 404 or any I/O error, after closing whatever was
	 * opened.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)

	throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			// Gives up after 10 s without a connection or 20 s without data.
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);

			// The content length is the divisor for the percentage shown below.
			updateTotalSize = httpConnection.getContentLength();

			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}

			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;

			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;

				// Limits progress updates to about one per ten points. The first chunk always
				// notifies and sets downloadCount to 10; later chunks notify only when the percent
				// exceeds downloadCount by more than 10. With 100000 bytes, the first read shows
				// 4%. The next update comes at 24%, the first read past 20%, and raises
				// downloadCount to 20; the one after comes at 32%.
				if ((downloadCount == 0)
						|| (int) (totalSize * 100 / updateTotalSize)
								- downloadCount > 10) {
					downloadCount += 10;

					updateNotification.setLatestEventInfo(NewUpdateService.this,
							"正在下载", (int) (totalSize * 100 / updateTotalSize)
									+ "%", updatePendingIntent);

					updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					updateNotificationManager.notify(101, updateNotification);

				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}

		return totalSize;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
