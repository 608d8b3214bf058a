package com.telnorix.risk.activity.shell;

import static com.telnorix.risk.activity.shell.Shell.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

@Config(shadows = Shell.PlatformHttpClient.class)
public class PushTest extends AppTestCase {

    /** What JPush broadcasts to the app. */
    static void push(String action, String msgId, String title, String message, String type) {
        Intent i = new Intent(action).addCategory("com.telnorix.risk");
        i.putExtra(JPushInterface.EXTRA_MSG_ID, msgId);
        i.putExtra(JPushInterface.EXTRA_TITLE, title);
        i.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        i.putExtra(JPushInterface.EXTRA_EXTRA, type == null ? null : "{\"type\":\"" + type + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        ShadowLooper.idleMainLooper();
    }

    static void message(String id) {
        backend.table("messages").add(JSONObject.parseObject("{\"ID\": \"" + id + "\", \"userid\": \"1001\", \"TYPE\": \"13\","
                + " \"CONTENT\": \"新的隐患待整改\", \"TIME\": \"2026-12-13\"}"));
    }

    @Test
    public void customMessageBecomesANotificationThatDeletesTheMessageAndOpensItsScreen() throws Exception {
        logInAs("13800000001");
        message("30001");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "30001", "新的隐患待整改", "安Q", "13");
        // a later message does not change what the first one's notification opens
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "30009", "张小明请假", "安Q", "15");
        assertEquals("新的隐患待整改", text(notification(30001)));
        notification(30001).contentIntent.send();
        ShadowLooper.idleMainLooper();

        assertEquals(NewfindingActivity.class.getName(), cls(nextStarted()));
        waitFor(() -> backend.row("messages", "ID", "30001") == null);
    }

    @Test
    public void openedMessagesRouteByType() {
        logInAs("13800000001");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "30002", "申请", "安Q", "11");
        Intent members = nextStarted();
        assertEquals(ClassMembersActivity.class.getName(), cls(members));
        assertEquals("push", members.getStringExtra("messagesend"));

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
        Intent open = new Intent(app, NotifiMessageActivity.class).putExtra("path", "notice.action?id=9").putExtra("id", "30005");
        assertTrue(Robolectric.buildActivity(NotifiMessageActivity.class, open).create().get().isFinishing());
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("com.telnorix.risk.message", sent.get(sent.size() - 1).getAction());
        assertEquals("notice.action?id=9", sent.get(sent.size() - 1).getStringExtra("path"));
        waitFor(() -> backend.row("messages", "ID", "30005") == null);

        Robolectric.buildService(MessageService.class).create().get()
                .onBind(new Intent(app, MessageService.class).putExtra("path", "notice.action?id=10"));
        sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("notice.action?id=10", sent.get(sent.size() - 1).getStringExtra("path"));
    }
}
