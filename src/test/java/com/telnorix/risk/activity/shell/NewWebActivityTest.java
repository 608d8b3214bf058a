package com.telnorix.risk.activity.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravotix.android.common.util.SystemUtils;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

public class NewWebActivityTest extends AppTestCase {

    static String linkParam(android.content.Context c) {
        return "struserinfo=" + new UserInfo(c).getStringUserinfo() + "&ad_version=" + SystemUtils.getAppVersion(c);
    }

    /** What the browser records for the pages loaded so far (Robolectric's WebView keeps no history). */
    static void browse(ShadowWebView sw) {
        sw.pushEntryToHistory("first");
        sw.pushEntryToHistory(sw.getLastLoadedUrl());
    }

    @Test
    public void meTabPageCarriesTheUserAndTitleAndGoesBack() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_me);
        click(main, R.id.me_use_problem);
        NewWebActivity web = start(NewWebActivity.class, waitForStarted(main));
        WebView wv = web.findViewById(R.id.webview);
        ShadowWebView sw = Shadows.shadowOf(wv);
        assertEquals("http://portal.example/phone/phonefaq!faq.action?forwordurl=android/teacher.html&" + linkParam(web),
                sw.getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.title_layout).getVisibility());
        assertEquals(web.getString(R.string.use_problem), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        // a link followed gets the user info too, before its #fragment
        sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://portal.example/phone/faq2.action#top");
        browse(sw);
        assertEquals("http://portal.example/phone/faq2.action?" + linkParam(web) + "#top", sw.getLastLoadedUrl());

        // back goes back in the page, then finishes when it can't
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(sw.getGoBackInvocations() == 1 && !web.isFinishing());
        click(web, R.id.title_back);
        assertTrue(web.isFinishing());
    }

    @Test
    public void tilePageWithoutTitleShowsTheErrorPageAndReloadsOnATap() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_schoolabout);
        NewWebActivity web = start(NewWebActivity.class, waitForStarted(main));
        WebView wv = web.findViewById(R.id.webview);
        ShadowWebView sw = Shadows.shadowOf(wv);
        String url = "http://app.example/phone/wdyey.action?" + linkParam(web);
        assertEquals(url, sw.getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.title_layout).getVisibility());

        sw.getWebViewClient().onReceivedError(wv, -2, "host lookup", url);
        assertEquals(View.VISIBLE, web.findViewById(R.id.page_progress_lay).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.page_content_lay).getVisibility());
        click(web, R.id.page_progress_lay);
        assertEquals(url, sw.getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.page_content_lay).getVisibility());

        // on a list page, back leaves the screen even when the page could go back
        sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://app.example/phone/wdyey.action?page=2");
        browse(sw);
        assertTrue(wv.canGoBack());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }
}
