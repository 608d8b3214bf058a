package com.telnorix.risk.activity.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.autoservice.AutoUpdateService;
import com.telnorix.risk.autoservice.ConfirmDailogActivity;
import com.telnorix.risk.autoservice.NewUpdateService;
import com.telnorix.risk.autoservice.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import backend.ShellServices;

@Config(shadows = ShadowPlatformHttpClient.class)
public class UpdateTest extends AppTestCase {

    JSONObject newer;

    @Before
    public void publishANewerVersion() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        newer = JSONObject.parseObject("{\"VERSION\": 2, \"APPNAME\": \"安Q 2.0\", \"APPDES\": \"修复了一些问题\","
                + " \"APPURL\": \"/download/app.apk\"}");
        backend.table("versions").add(newer);
    }

    @After
    public void withdrawIt() {
        backend.table("versions").remove(newer);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void newerVersionDialogDownloadsTheApkAndOffersToInstallIt() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版本：安Q 2.0", ((TextView) dialog.findViewById(R.id.update_codename)).getText().toString());
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.update_codedes)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent start = Shadows.shadowOf(main).getNextStartedService();
        assertEquals(NewUpdateService.class.getName(), start.getComponent().getClassName());
        assertEquals(backend.url() + "/download/app.apk", start.getStringExtra("appurl"));
        Robolectric.buildService(NewUpdateService.class, start).create().startCommand(0, 1);
        waitFor(() -> {
            Notification n = Shadows.shadowOf(notifications()).getNotification(101);
            return n != null && text(n).equals("下载完成,点击安装。");
        });
        Intent install = Shadows.shadowOf(Shadows.shadowOf(notifications()).getNotification(101).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(ShellServices.APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void laterStopsTheReminderForThisVersion() {
        logInAs("13800000001");
        start(MainActivity.class, new Intent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.reset();

        int calls = backend.calls.size();
        start(MainActivity.class, new Intent());
        waitFor(() -> backend.calls.subList(calls, backend.calls.size()).contains("com.telnorix.common.CheckVersionService"));
        long settled = System.currentTimeMillis() + 1500; // the reply reaches the screen
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pagesVersionCheckGoesThroughTheConfirmDialogToTheDownloadService() throws Exception {
        logInAs("13800000001");
        backend.table("versions").remove(newer);
        MainActivity main = start(MainActivity.class, new Intent());
        WebView wv = main.findViewById(R.id.webview);

        WebBridgesTest.js(wv, "rpe", "ChedckApkVersion", "newest");
        assertEquals("您安装的已经是最新版本",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        WebBridgesTest.js(wv, "rpe", "ChedckApkVersion", "1.8.0;/download/app.apk");
        Intent confirm = waitForStarted(main);
        assertEquals(ConfirmDailogActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("http://app.example/download/app.apk", confirm.getStringExtra("path"));
        ConfirmDailogActivity dialogScreen = start(ConfirmDailogActivity.class, confirm);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Shadows.shadowOf(dialog).getMessage().toString().startsWith("发现新版本"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = Shadows.shadowOf(dialogScreen).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://app.example/download/app.apk", download.getStringExtra("path"));
        assertTrue(dialogScreen.isFinishing());
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        assertNotNull(Shadows.shadowOf(notifications()).getNotification(102));
        Intent install = PushTest.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(ShellServices.APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertNull(Shadows.shadowOf(notifications()).getNotification(102));

        // ModifyApk: the auto-update service posts its own notice, which opens the confirm dialog
        WebBridgesTest.js(wv, "rpe", "ModifyApk", "1.8.0;/download/app.apk");
        Intent auto = Shadows.shadowOf(main).getNextStartedService();
        assertEquals(AutoUpdateService.class.getName(), auto.getComponent().getClassName());
        Robolectric.buildService(AutoUpdateService.class, auto).create().startCommand(0, 1);
        waitFor(() -> Shadows.shadowOf(notifications()).getNotification(101) != null);
        Notification n = Shadows.shadowOf(notifications()).getNotification(101);
        assertEquals("检测到新的版本,请点击升级", text(n));
        Intent opened = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ConfirmDailogActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://app.example/download/app.apk", opened.getStringExtra("path"));
    }
}
