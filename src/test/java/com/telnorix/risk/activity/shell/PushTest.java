package com.telnorix.risk.activity.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.NotifiMessageActivity;
import com.telnorix.risk.activity.hiddendanger.NewfindingActivity;
import com.telnorix.risk.massage.MessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

@Config(shadows = ShadowPlatformHttpClient.class)
public class PushTest extends AppTestCase {

    /** What JPush broadcasts to the app. */
    static Intent push(String action, String msgId, String title, String message, String type) {
        Intent i = new Intent(action).addCategory("com.telnorix.risk");
        i.putExtra(JPushInterface.EXTRA_MSG_ID, msgId);
        i.putExtra(JPushInterface.EXTRA_TITLE, title);
        i.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        i.putExtra(JPushInterface.EXTRA_EXTRA, type == null ? null : "{\"type\":\"" + type + "\"}");
        return i;
    }

    static Intent nextStarted() {
        ShadowApplication app = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    @Test
    public void customMessageBecomesANotificationThatDeletesTheMessageAndOpensItsScreen() throws Exception {
        logInAs("13800000001");
        JSONObject message = JSONObject.parseObject("{\"ID\": \"30001\", \"userid\": \"1001\", \"TYPE\": \"13\","
                + " \"CONTENT\": \"新的隐患待整改\", \"TIME\": \"2026-12-13\"}");
        backend.table("messages").add(message);
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "30001", "新的隐患待整改", "安Q", "13"));
        ShadowLooper.idleMainLooper();
        // a later message does not change what the first one's notification opens
        app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "30009", "张小明请假", "安Q", "15"));
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = Shadows.shadowOf(nm).getNotification(30001);
        assertEquals("新的隐患待整改", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        n.contentIntent.send();
        ShadowLooper.idleMainLooper();

        Intent opened = nextStarted();
        assertEquals(NewfindingActivity.class.getName(), opened.getComponent().getClassName());
        waitFor(() -> backend.row("messages", "ID", "30001") == null);
    }

    @Test
    public void openedMessagesRouteByType() {
        logInAs("13800000001");
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "30002", "申请", "安Q", "11"));
        ShadowLooper.idleMainLooper();
        Intent members = nextStarted();
        assertEquals(ClassMembersActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("push", members.getStringExtra("messagesend"));

        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "30003", "通知", "notice.action?id=8", null));
        ShadowLooper.idleMainLooper();
        Intent page = nextStarted();
        assertEquals("http://yeaq.example/phone/notice.action?id=8", page.getStringExtra("url"));
        NewWebActivity web = start(NewWebActivity.class, page);
        assertTrue(Shadows.shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("http://yeaq.example/phone/notice.action?id=8&struserinfo="));

        // a message with neither a type nor a page opens nothing
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "30004", "安Q", "安Q", null));
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf((Application) app).getNextStartedActivity());
    }

    @Test
    public void notifiMessageActivityAndMessageServiceBroadcastTheMessagePath() {
        logInAs("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        JSONObject message = JSONObject.parseObject("{\"ID\": \"30005\", \"userid\": \"1001\", \"TYPE\": \"10\","
                + " \"CONTENT\": \"通知\", \"TIME\": \"2026-12-13\"}");
        backend.table("messages").add(message);
        Intent open = new Intent(app, NotifiMessageActivity.class).putExtra("path", "notice.action?id=9").putExtra("id", "30005");
        NotifiMessageActivity trampoline = Robolectric.buildActivity(NotifiMessageActivity.class, open).create().get();
        assertTrue(trampoline.isFinishing());
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("com.telnorix.risk.message", sent.get(sent.size() - 1).getAction());
        assertEquals("notice.action?id=9", sent.get(sent.size() - 1).getStringExtra("path"));
        waitFor(() -> backend.row("messages", "ID", "30005") == null);

        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        assertNotNull(service.onBind(new Intent(app, MessageService.class).putExtra("path", "notice.action?id=10")));
        sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("notice.action?id=10", sent.get(sent.size() - 1).getStringExtra("path"));
    }
}
