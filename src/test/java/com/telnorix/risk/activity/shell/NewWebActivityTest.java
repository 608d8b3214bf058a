package com.telnorix.risk.activity.shell;

import static com.telnorix.risk.activity.shell.Shell.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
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

public class NewWebActivityTest extends AppTestCase {

    static String user(Context c) {
        return "struserinfo=" + new UserInfo(c).getStringUserinfo() + "&ad_version=" + SystemUtils.getAppVersion(c);
    }

    @Test
    public void meTabPageCarriesTheUserAndTitleAndGoesBack() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_me);
        click(main, R.id.me_use_problem);
        NewWebActivity web = start(NewWebActivity.class, waitForStarted(main));
        WebView wv = web.findViewById(R.id.webview);
        assertEquals("http://portal.example/phone/phonefaq!faq.action?forwordurl=android/teacher.html&" + user(web), lastUrl(wv));
        assertEquals(View.VISIBLE, web.findViewById(R.id.title_layout).getVisibility());
        assertEquals(web.getString(R.string.use_problem), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        // a link followed gets the user info too, before its #fragment
        Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://portal.example/phone/faq2.action#top");
        assertEquals("http://portal.example/phone/faq2.action?" + user(web) + "#top", lastUrl(wv));

        // back goes back in the page, then finishes when it can't
        browse(wv);
        back(web);
        assertTrue(Shadows.shadowOf(wv).getGoBackInvocations() == 1 && !web.isFinishing());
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
        String url = "http://app.example/phone/wdyey.action?" + user(web);
        assertEquals(url, lastUrl(wv));
        assertEquals(View.GONE, web.findViewById(R.id.title_layout).getVisibility());

        Shadows.shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "host lookup", url);
        assertEquals(View.GONE, web.findViewById(R.id.page_content_lay).getVisibility());
        click(web, R.id.page_progress_lay);
        assertEquals(url, lastUrl(wv));
        assertEquals(View.VISIBLE, web.findViewById(R.id.page_content_lay).getVisibility());

        // on a list page, back leaves the screen even when the page could go back
        Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://app.example/phone/wdyey.action?page=2");
        browse(wv);
        back(web);
        assertTrue(web.isFinishing());
    }
}
