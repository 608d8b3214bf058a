/*
 * Downloads an update file from the address passed in the start intent and hands it to the package
 * installer. onStartCommand posts notification 102, creates an UpdateHandler on the calling
 * thread's looper, and starts a worker thread in downFile. That thread streams the response into
 * the app's external download folder and sends what-codes 3 (progress), 2 (finished, with the
 * File) or 4 (failed) to the handler. The handler redraws or cancels notification 102 and, on
 * completion, launches install and stops the service. downloadPercent, downFile and cancelUpdate
 * are written by the worker thread and read by the handler.
 */
package com.telnorix.risk.autoservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.telnorix.risk.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 类说明:
 * 更新服务
 */
public class UpdateService extends Service {
    private NotificationManager notificationManager = null;
    private Notification notification;
    /**
     * Last percentage reported. The worker thread raises it, the progress text reads it, and
     * completion resets it to 0.
     */
    private int downloadPercent = 0;
    private UpdateHandler updateHandler = null;
    private PendingIntent contentIntent;
    /**
     * Checked after each read. When true, the loop stops and the partial file is deleted instead
     * of installed.
     */
    private boolean cancelUpdate = false;
    private File downFile = null;
    private String path = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Required extra. The text after its last slash names both the ticker and the saved file,
        // e.g. "dl/app.apk" gives "app.apk".
        this.path = intent.getStringExtra("path");
        //这里更新的intent设为自己，当然可以根据需求重新设置
        contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, UpdateService.class), 0);
        // Posted through the application context's manager. The handler later updates and cancels
        // it through notificationManager, matched by id 102.
        NotificationManager appNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.icon, getString(R.string.app_name) + path.substring(path.lastIndexOf("/") + 1), System.currentTimeMillis());
        // Tapping removes the notification, and the default sound plays when it is posted.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.setLatestEventInfo(getApplicationContext(), "安Q", getString(R.string.app_name) + "更新", contentIntent);
        notification.contentIntent = contentIntent;
        appNotificationManager.notify(102, notification);
        // onStartCommand runs on the main thread, so progress messages are handled there, where
        // notification and Toast calls belong.
        updateHandler = new UpdateHandler(Looper.myLooper(), this);
        // This initial progress message makes the notification show 0 percent before any bytes
        // arrive.
        Message message = updateHandler.obtainMessage(3, 0);
        updateHandler.sendMessage(message);
        // Returns at once after starting the thread. START_NOT_STICKY keeps the system from
        // recreating the service if it is killed mid-download.
        downFile();
        return START_NOT_STICKY;
    }

    /**
     * 下载完自动安装
     */
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required to start an activity from a Service, which has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void downFile() {
        new Thread() {
            public void run() {
                try {
                    // 创建HttpClient对象
                    HttpClient client = new DefaultHttpClient();
                    // 创建HTTP GET请求
                    HttpGet get = new HttpGet(path);
                    // 取得响应信息
                    HttpResponse response = client.execute(get);
                    // Any status other than 200 becomes an IOException, which is reported below as
                    // message 4.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                        throw new IOException(response.getStatusLine().toString());
                    // 建立HTTP实体
                    HttpEntity entity = response.getEntity();
                    // 从实体中取得长度
                    long length = entity.getContentLength();
                    // 从实体中取得实体信息
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // The folder is the external storage root plus
                        // Constant_NetWork.APP_EXTERNAL_DIR plus "download"; mkdirs also creates
                        // any missing parents.
                        String downLoadPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + Constant_NetWork.APP_EXTERNAL_DIR + "download";
                        File file = new File(downLoadPath);
                        // 判断SD卡上的文件夹是否存在
                        if (!file.exists() || !file.isDirectory()) {
                            // 创建文件夹
                            file.mkdirs();
                        }
                        downFile = new File(downLoadPath + File.separator, path.substring(path.lastIndexOf("/") + 1));
                        // Replaces an earlier file of the same name.
                        if (downFile.exists()) {
                            downFile.delete();
                        }
                        downFile.createNewFile();
                        // 创建字节流
                        BufferedInputStream bis = new BufferedInputStream(is);
                        fileOutputStream = new FileOutputStream(downFile);
                        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                        long count = 0;
                        byte[] buffer = new byte[1024];
                        int readCount = 0;
                        while ((readCount = bis.read(buffer)) != -1) {
                            if (cancelUpdate)
                                break;
                            bos.write(buffer, 0, readCount);
                            count += readCount;
                            // Truncated share of the declared content length, e.g. 5120 of 102400
                            // bytes gives 5.
                            int percent = (int) (((double) count / length) * 100);
                            // 每下载完成1%通知一次
                            if (percent - downloadPercent >= 1) {
                                // Progress is reported only after a rise of at least one point, so
                                // there are about a hundred progress messages at most.
                                downloadPercent = percent;
                                Message message = updateHandler.obtainMessage(3, percent);
                                updateHandler.sendMessage(message);
                            }
                        }
                        // The buffered stream is flushed and closed first so its last bytes reach
                        // the file.
                        bos.flush();
                        bos.close();
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        is.close();
                        bis.close();
                    }
                    // Only an uncancelled run sends the file on for installation.
                    if (!cancelUpdate) {
                        Message message = updateHandler.obtainMessage(2, downFile);
                        updateHandler.sendMessage(message);
                    } else {
                        downFile.delete();

                    }
                } catch (ClientProtocolException e) {
                    // Every failure branch logs and sends message 4, which only cancels the
                    // notification; its text is not shown.
                    e.printStackTrace();
                    Message message = updateHandler.obtainMessage(4, "下载更新文件失败");
                    updateHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    Message message = updateHandler.obtainMessage(4, "下载更新文件失败");
                    updateHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = updateHandler.obtainMessage(4, "下载更新文件失败");
                    updateHandler.sendMessage(message);
                }
            }
        }.start();
    }

    class UpdateHandler extends Handler {
        private Context context;

        public UpdateHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:// 完成更新
                        // Reset so a later run reports progress from zero again. The installer
                        // starts before stopSelf ends the service.
                        downloadPercent = 0;
                        notificationManager.cancel(102);
                        // 下载完成自动安装
                        File file = (File) msg.obj;
                        install(file);
                        UpdateService.this.stopSelf();
                        break;
                    case 3:// 正在下载更新
                        // The text reads the shared downloadPercent field, not msg.obj.
                        notification.defaults = Notification.FLAG_AUTO_CANCEL;
                        notification.setLatestEventInfo(getApplicationContext(), "安Q", "已下载" + downloadPercent + "%",
                                contentIntent);
                        notificationManager.notify(102, notification);
                        break;
                    case 4:
                        notificationManager.cancel(102);
                        break;
                }
            }
        }
    }
}
