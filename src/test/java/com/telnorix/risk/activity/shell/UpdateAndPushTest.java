package com.telnorix.risk.activity.shell;

import static com.telnorix.risk.activity.shell.Shell.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.NotifiMessageActivity;
import com.telnorix.risk.activity.attendance.AttendanceDateListActivity;
import com.telnorix.risk.activity.hiddendanger.NewfindingActivity;
import com.telnorix.risk.autoservice.AutoUpdateService;
import com.telnorix.risk.autoservice.ConfirmDailogActivity;
import com.telnorix.risk.autoservice.NewUpdateService;
import com.telnorix.risk.autoservice.UpdateService;
import com.telnorix.risk.massage.MessageService;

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

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Updates (the version dialog, the pages' update check) and push messages. */
@Config(shadows = Shell.PlatformHttpClient.class)
public class UpdateAndPushTest extends AppTestCase {

    /**
     * VERSION 2 is the newer release. Its APPURL is a path without a host.
     */
    JSONObject newer = JSONObject.parseObject("{\"VERSION\": 2, \"APPNAME\": \"安Q 2.0\", \"APPDES\": \"修复了一些问题\","
            + " \"APPURL\": \"/download/app.apk\"}");

    @Before
    public void publishANewerVersion() {
        // Set before every test so all download paths see mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backend.table("versions").add(newer);
    }

    @After
    public void withdrawIt() {
        // Removes the same instance that was added, so the next test starts without it.
        backend.table("versions").remove(newer);
    }

    /**
     * Returns the latest alert dialog. A non-zero button is clicked first and the main looper is
     * idled so the click's posted work runs. The Android button constants are negative, so 0
     * safely means "don't click".
     */
    static AlertDialog dialog(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (button != 0) {
            d.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        return d;
    }

    @Test
    public void newerVersionDialogDownloadsTheApkAndOffersToInstallIt() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        // MainActivity checks the version when it starts, and the dialog names the newer release.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("最新版本：安Q 2.0", ((TextView) dialog(0).findViewById(R.id.update_codename)).getText().toString());
        // The positive button starts NewUpdateService, which is built and started by hand.
        dialog(AlertDialog.BUTTON_POSITIVE);

        Intent start = Shadows.shadowOf(main).getNextStartedService();
        assertEquals(NewUpdateService.class.getName(), cls(start));
        Robolectric.buildService(NewUpdateService.class, start).create().startCommand(0, 1);
        // Notification 101 ends with the download-complete text, and its content intent opens the
        // installer on the downloaded bytes.
        waitFor(() -> notification(101) != null && text(notification(101)).equals("下载完成,点击安装。"));
        assertInstallsTheApk(Shadows.shadowOf(notification(101).contentIntent).getSavedIntent());
    }

    @Test
    public void laterStopsTheReminderForThisVersion() {
        logInAs("13800000001");
        start(MainActivity.class, new Intent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button means "later". reset clears the recorded dialogs so that any new one
        // would be seen.
        dialog(AlertDialog.BUTTON_NEGATIVE);
        ShadowAlertDialog.reset();

        // The call count is recorded so only calls made after the second start are searched for
        // the version check.
        int calls = backend.calls.size();
        start(MainActivity.class, new Intent());
        waitFor(() -> backend.calls.subList(calls, backend.calls.size()).contains("com.telnorix.common.CheckVersionService"));
        long settled = System.currentTimeMillis() + 1500; // the reply reaches the screen
        waitFor(() -> System.currentTimeMillis() > settled);
        // After the reply has had 1.5 s to arrive, no dialog appears for the version that was put
        // off.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pagesVersionCheckGoesThroughTheConfirmDialogToTheDownloadService() throws Exception {
        logInAs("13800000001");
        // The newer version is withdrawn so the start-up dialog does not mix with the dialogs the
        // page triggers.
        backend.table("versions").remove(newer);
        MainActivity main = start(MainActivity.class, new Intent());
        WebView wv = main.findViewById(R.id.webview);

        // Calls ChedckApkVersion on the rpe bridge. "newest" only shows the up-to-date message.
        js(wv, "rpe", "ChedckApkVersion", "newest");
        assertEquals("您安装的已经是最新版本", Shadows.shadowOf(dialog(0)).getMessage().toString());

        // A "version;path" argument starts ConfirmDailogActivity with the path made absolute on
        // the app host.
        js(wv, "rpe", "ChedckApkVersion", "1.8.0;/download/app.apk");
        Intent confirm = waitForStarted(main);
        assertEquals("http://app.example/download/app.apk", confirm.getStringExtra("path"));
        ConfirmDailogActivity confirmScreen = start(ConfirmDailogActivity.class, confirm);
        assertTrue(Shadows.shadowOf(dialog(0)).getMessage().toString().startsWith("发现新版本"));
        // Confirming starts UpdateService. It opens the installer from outside any activity and
        // posts no notification 102.
        dialog(AlertDialog.BUTTON_POSITIVE);
        Intent download = Shadows.shadowOf(confirmScreen).getNextStartedService();
        assertEquals(UpdateService.class.getName(), cls(download));
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        assertInstallsTheApk(nextStarted());
        assertNull(notification(102));

        // ModifyApk: the auto-update service posts a notice that opens the confirm dialog
        js(wv, "rpe", "ModifyApk", "1.8.0;/download/app.apk");
        Intent auto = Shadows.shadowOf(main).getNextStartedService();
        assertEquals(AutoUpdateService.class.getName(), cls(auto));
        Robolectric.buildService(AutoUpdateService.class, auto).create().startCommand(0, 1);
        waitFor(() -> notification(101) != null);
        Notification n = notification(101);
        assertEquals("检测到新的版本,请点击升级", text(n));
        assertEquals("http://app.example/download/app.apk", Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra("path"));
    }

    @Test
    public void pagesVersionCheckStartsTheUpdateOnceAndAVersionAloneNamesNoDownload() throws Exception {
        logInAs("13800000001");
        backend.table("versions").remove(newer);
        MainActivity main = start(MainActivity.class, new Intent());
        WebView wv = main.findViewById(R.id.webview);

        // ModifyApk starts exactly one service, since the second getNextStartedService call finds
        // none.
        js(wv, "rpe", "ModifyApk", "1.8.0;/download/app.apk");
        assertEquals(AutoUpdateService.class.getName(), cls(Shadows.shadowOf(main).getNextStartedService()));
        assertNull(Shadows.shadowOf(main).getNextStartedService());
        // A version with no ";path" part starts no screen.
        js(wv, "rpe", "ChedckApkVersion", "1.8.0");
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aDownloadTheServerRefusesIsNotInstalledNorRestartedWithoutItsIntent() {
        Intent download = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
                .putExtra("path", "http://app.example/download/gone.apk");
        UpdateService service = Robolectric.buildService(UpdateService.class, download).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(download, 0, 1));
        // The failed download leaves no notification 102 and starts no installer.
        waitFor(() -> notification(102) == null);
        assertNull(Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** What JPush broadcasts to the app. */
    static void push(String action, String msgId, String title, String message, String type) {
        // Shapes the broadcast as JPush does, with the app's package as category. The type is
        // wrapped as {"type": ...}, and a null type leaves the extra null. Idling the looper lets
        // the receivers run.
        Intent i = new Intent(action).addCategory("com.telnorix.risk");
        i.putExtra(JPushInterface.EXTRA_MSG_ID, msgId);
        i.putExtra(JPushInterface.EXTRA_TITLE, title);
        i.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        i.putExtra(JPushInterface.EXTRA_EXTRA, type == null ? null : "{\"type\":\"" + type + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        ShadowLooper.idleMainLooper();
    }

    static void message(String id) {
        // Adds a type 13 message row for the logged-in account, so the test can watch it being
        // deleted when the message is opened.
        backend.table("messages").add(JSONObject.parseObject("{\"ID\": \"" + id + "\", \"userid\": \"13800000001\", \"TYPE\": \"13\","
                + " \"CONTENT\": \"新的隐患待整改\", \"TIME\": \"2026-12-13\"}"));
    }

    @Test
    public void customMessageBecomesANotificationThatDeletesTheMessageAndOpensItsScreen() throws Exception {
        logInAs("13800000001");
        message("30001");
        // The custom message becomes a notification whose id is the message id, 30001, and whose
        // text is the title.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "30001", "新的隐患待整改", "安Q", "13");
        // a later message does not change what the first one's notification opens
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "30009", "张小明请假", "安Q", "15");
        assertEquals("新的隐患待整改", text(notification(30001)));
        // Even after the type 15 push, this notification still opens NewfindingActivity and
        // deletes message 30001 in the backend.
        notification(30001).contentIntent.send();
        ShadowLooper.idleMainLooper();

        assertEquals(NewfindingActivity.class.getName(), cls(nextStarted()));
        waitFor(() -> backend.row("messages", "ID", "30001") == null);
    }

    @Test
    public void openedMessagesRouteByType() {
        logInAs("13800000001");
        // Type 11 opens ClassMembersActivity with messagesend "push", and type 15 opens
        // AttendanceDateListActivity.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "30002", "申请", "安Q", "11");
        Intent members = nextStarted();
        assertEquals(ClassMembersActivity.class.getName(), cls(members));
        assertEquals("push", members.getStringExtra("messagesend"));
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "30006", "张小明请假", "安Q", "15");
        assertEquals(AttendanceDateListActivity.class.getName(), cls(nextStarted()));

        // With no type, the message text is taken as a page. NewWebActivity loads it on the web
        // host with the user info appended.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "30003", "通知", "notice.action?id=8", null);
        NewWebActivity web = start(NewWebActivity.class, nextStarted());
        assertTrue(lastUrl(web.findViewById(R.id.webview)).startsWith("http://yeaq.example/phone/notice.action?id=8&struserinfo="));

        // a message with neither a type nor a page opens nothing
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "30004", "安Q", "安Q", null);
        assertNull(Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void notifiMessageActivityAndMessageServiceBroadcastTheMessagePath() {
        logInAs("13800000001");
        message("30005");
        Application app = RuntimeEnvironment.getApplication();
        // NotifiMessageActivity finishes during create. Along the way it broadcasts the message
        // action with the path and deletes message 30005.
        Intent open = new Intent(app, NotifiMessageActivity.class).putExtra("path", "notice.action?id=9").putExtra("id", "30005");
        assertTrue(Robolectric.buildActivity(NotifiMessageActivity.class, open).create().get().isFinishing());
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("com.telnorix.risk.message", sent.get(sent.size() - 1).getAction());
        assertEquals("notice.action?id=9", sent.get(sent.size() - 1).getStringExtra("path"));
        waitFor(() -> backend.row("messages", "ID", "30005") == null);

        // MessageService's onBind broadcasts the path of the intent it receives as well.
        Robolectric.buildService(MessageService.class).create().get()
                .onBind(new Intent(app, MessageService.class).putExtra("path", "notice.action?id=10"));
        sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("notice.action?id=10", sent.get(sent.size() - 1).getStringExtra("path"));
    }
}
