/*
 * Downloads a file from a URL into a .temp file under a risk/downvideo folder and shows progress
 * as a percentage in a TextView. Failures go through sendMsg to a Handler that stores the status
 * and shows the error text as a toast. downFile copies the whole stream on the calling thread.
 * setByte and downVideoAsync instead read it in chunks: each setByte read posts DOWN_FINISH, and
 * the handler then starts a downVideoAsync batch. These paths share the stream, output file,
 * buffer, read count and byte position, and setByte and downVideoAsync lock the same object while
 * reading.
 */
package com.telnorix.risk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class DownUtils {

	private Handler downloadHandler;
	private final int DOWN_ERROR = 1;
	private final int DOWN_FINISH = 2;
	private final int DOWN_OVER = 3;
	public FileOutputStream fos;
	public InputStream is;
	private int downLoadFilePosition;
	private int fileSize;
	private int numread;
	private String fileName;
	private Context context;
	private TextView textView;
	private int downStatus = 0;
	private String errorMessage = "";
	private byte[] buf = new byte[10];
	/**
	 * Cleared by each downFile error; while false, setByte does nothing.
	 */
	private boolean isCanDown = true;
	private boolean isFinish = false;
	

	public DownUtils(Context c, TextView textView) {
		// new Handler() binds to the constructing thread's Looper, so the object must be built on
		// a thread that has one, such as the UI thread, and messages are handled there.
		downloadHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case DOWN_ERROR:
						downStatus = DOWN_ERROR;
						Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
						break;
					case DOWN_FINISH:
						downStatus = DOWN_FINISH;
						// Continues the chunked read with another batch.
						new downVideoAsync().execute();
						break;
					// The end signal from setByte arrives here, and nothing is done with it.
					case DOWN_OVER:
						
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		context = c;
		this.textView = textView;
		this.isFinish=false;
	}

	private String url_local_down = "";
	private String url_local = "";

	/**
	 * Returns "" on success and the error text on failure; connecting and copying block the
	 * caller.
	 */
	public String downFile(final String url) {
		String filePath = "";
		if (filePath != null && filePath != "") {
			fileName = filePath;
		} else {
			// Last path segment, e.g. ".../video/clip.mp4" gives "clip.mp4".
			fileName = url.substring(url.lastIndexOf("/") + 1);
		}
		try {

			URL fileUrl = new URL(url);
			URLConnection conn = fileUrl.openConnection();
			conn.connect();

			is = conn.getInputStream();
			fileSize = conn.getContentLength();

			// 内存判断
			if (fileSize <= 0) {
				// getContentLength gives -1 when the server sends no length, and without a size no
				// percentage can be worked out.
				isCanDown = false;
				sendMsg(DOWN_ERROR, "无法获知文件大小,不能下载视频文件");
				return errorMessage;
			}
			if (is == null) {
				isCanDown = false;
				sendMsg(DOWN_ERROR, "无法获取文件,不能下载视频文件");
				return errorMessage;
			}

			// "size" means there is not enough room; it is not a folder.
			String path = getMobilePath(fileSize);
			if (path.equals("size")) {
				isCanDown = false;
				sendMsg(DOWN_ERROR, "内存大小不足,不能下载视频文件");
				return errorMessage;
			}
			if (isCanDown) {
				// The download is written as name.temp; url_local holds the name without that
				// suffix.
				File file = new File(path + File.separator + fileName + ".temp");
				url_local_down = path + File.separator + fileName + ".temp";
				url_local = path + File.separator + fileName;
				
				// Any earlier partial file is removed so writing starts from empty.
				if (file.exists()) {
					file.delete();
				}

				if (!(new File(path).exists()))
					new File(path).mkdirs();

				file.createNewFile();
				fos = new FileOutputStream(file);

				buf = new byte[1024];

				downLoadFilePosition = 0;
				
				int numread;
				// Copies to the end of the stream in 1 KB reads, counting bytes in
				// downLoadFilePosition.
				while ((numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					downLoadFilePosition += numread;
				}

				try {
					is.close();
				} catch (Exception ex) {
				}

			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			sendMsg(DOWN_ERROR, "无法下载文件,不能下载视频文件");
			return errorMessage;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			sendMsg(DOWN_ERROR, "无法下载文件,不能下载视频文件");
			return errorMessage;
		} catch (IOException ex) {
			ex.printStackTrace();
			sendMsg(DOWN_ERROR, "无法下载文件,不能下载视频文件");
			return errorMessage;
		}

		return "";
	}

	/**
	 * With external storage mounted no space check is made; otherwise the size is compared with
	 * getAvailableMemory, and "size" is returned when it is larger.
	 */
	private String getMobilePath(int videoSize) {
		String path = "";
		// 判断SDCard存是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// SD卡存在
		if (sdCardExist) {
			path = Environment.getExternalStorageDirectory().getPath() + File.separator + "risk/downvideo";
		} else {
			if (getAvailableMemory() < videoSize) {
				path = "size";
			} else {
				path = "/risk/downvideo";
			}
		}
		return path;
	}

	private void sendMsg(int downstatus, String errormsg) {
		// Stored before sending so the handler toasts this text; a later call overwrites it.
		errorMessage = errormsg;
		Message m = new Message();
		m.what = downstatus;
		downloadHandler.sendMessage(m);
	}

	/**
	 * Each run reads one buffer and then up to 501 more, publishing progress after each later
	 * read, so one run moves at most 502 buffers.
	 */
	public class downVideoAsync extends AsyncTask<String, String, String> {

		protected String doInBackground(String... params) {

			// Same lock as the synchronized setByte, so the two never read the stream at the same
			// time.
			synchronized (DownUtils.this) {
				try {
					if (is != null && (numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						downLoadFilePosition += numread;
						int second = 0;
						while (second <= 500 && (numread = is.read(buf)) != -1) {
							fos.write(buf, 0, numread);
							downLoadFilePosition += numread;
							publishProgress();

							second++;
						}
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			return "1";
		}

		protected void onProgressUpdate(String... values) {
			setProgress();
		}

		protected void onPostExecute(final String i) {

			try {
				// numread is -1 only once the stream hit its end, so both streams are closed after
				// the last batch.
				if (is != null && numread == -1) {
					try {
						is.close();
						is = null;
					} catch (Exception ex) {
					}
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		
		}
	}

	private long getAvailableMemory() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// 当前系统的可用内存（KB）
		return mi.availMem / 1024;

	}
	
	private DecimalFormat df = new DecimalFormat("#0.00");

	/**
	 * Reads one chunk and, if data came, posts DOWN_FINISH to start a downVideoAsync batch; a
	 * byteNumber of -1 posts DOWN_OVER instead.
	 */
	public synchronized void setByte(int byteNumber) {

		
		if (isCanDown) {
			int uid = android.os.Process.myUid();
			// 80% of the bytes received by this app's uid, e.g. 50000 gives a 40000-byte buffer.
			int bytes = (int) (TrafficStats.getUidRxBytes(uid) * 0.8);

			// The floor depends on byteNumber, not on the computed size: any byteNumber under
			// 1000, including -1, gives a 1000-byte buffer.
			if (byteNumber < 1000)
				bytes = 1000;
			Log.e("DownUtils流量", bytes + "********");
			buf = new byte[bytes];
			if (byteNumber != -1) {
				try {
					if (is != null && (numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						downLoadFilePosition += numread;
						// The message is sent from a posted runnable, so the next batch starts
						// only when the handler's thread gets to it.
						downloadHandler.post(new Runnable() {

							@Override
							public void run() {
								Message message = new Message();
								message.what = DOWN_FINISH;
								downloadHandler.sendMessage(message);

							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				downloadHandler.post(new Runnable() {

					@Override
					public void run() {
						Message message = new Message();
						message.what = DOWN_OVER;
						downloadHandler.sendMessage(message);

					}
				});
			}
		}
		
		
	}

	private void setProgress() {
		double downloaded = Double.parseDouble("" + downLoadFilePosition);
		double total = Double.parseDouble("" + fileSize);
		// e.g. 256000 of 1024000 bytes gives "25.00%" with the two-decimal format.
		double percent = (downloaded / total) * 100;
		String downPercent = df.format(percent) + "%";
		Log.e("DownUtil", downPercent + "              ////");

		textView.setText(downPercent);
		if(downPercent.equals("100%")){
			isCanDown=false;
		}
	}

}
