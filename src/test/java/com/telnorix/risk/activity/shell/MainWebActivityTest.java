package com.telnorix.risk.activity.shell;

import static com.telnorix.risk.activity.shell.Shell.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.MainWebActivity;
import com.telnorix.risk.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import backend.ShellServices;
import cn.jpush.android.api.JPushInterface;

public class MainWebActivityTest extends AppTestCase {

    static final String LOGIN = "http://yeaq.example/phone/loginforphone.action?apk=teacher";

    @Test
    public void webLoginSavesTheUserAndOpensTheMainScreenAndLogoutClearsIt() throws Exception {
        MainWebActivity web = start(MainWebActivity.class, new Intent());
        WebView wv = web.findViewById(R.id.webView1);
        assertEquals(LOGIN, lastUrl(wv));
        Shadows.shadowOf(wv).getWebViewClient().onPageFinished(wv, LOGIN);
        assertEquals(View.GONE, web.findViewById(R.id.splash).getVisibility());

        // back on the login page asks before leaving
        browse(wv);
        back(web);
        assertEquals("是否退出安Q？", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(!web.isFinishing());

        js(wv, "weblogin", "SetLoginInfo", ShellServices.userRecord(backend.row("users", "phone", "13800000002")));
        assertEquals("1002", new UserInfo(web).getUserid());
        assertEquals("1002", JPushInterface.lastAlias);
        assertEquals(new HashSet<String>(Arrays.asList("", "501")), JPushInterface.lastTags);
        Intent next = waitForStarted(web);
        assertTrue(next.getStringExtra("url").startsWith("http://yeaq.example/phone/indexleader.action?apk=teacher&"));
        assertTrue(web.isFinishing());
        MainActivity main = start(MainActivity.class, next);
        assertTrue(lastUrl(main.findViewById(R.id.webview)).startsWith("http://portal.example/phone/indexleader.action"));

        js(wv, "webloginout", "CleanLoginInfo");
        assertEquals("", new UserInfo(web).getUserid());
    }

    @Test
    public void storedUserGoesStraightOnAParentStaysOnTheLoginPageAndAnErrorShows404() throws Exception {
        logInAs("13800000001");
        MainWebActivity web = start(MainWebActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), cls(waitForStarted(web)));
        assertTrue(web.isFinishing());

        new UserInfo(web).removeUserInfo();
        web = start(MainWebActivity.class, new Intent());
        WebView wv = web.findViewById(R.id.webView1);
        String parent = ShellServices.userRecord(backend.row("users", "phone", "13800000001")).replace(";1;02;", ";2;02;");
        wv.loadUrl("about:blank");
        js(wv, "weblogin", "SetLoginInfo", parent);
        assertEquals(LOGIN, lastUrl(wv));
        assertNull(Shadows.shadowOf(web).getNextStartedActivity());

        Shadows.shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "host lookup", LOGIN);
        assertEquals("file:///android_asset/www/404.html", lastUrl(wv));
    }
}
