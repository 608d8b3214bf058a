/*
 * Robolectric tests of the main screen for a user whose record is saved first. One test covers the
 * home page address, tab switching, a tile that opens DangerFindActivity and the profile tab's
 * data. Another checks that the page reloads the same address after recreation, and a third that
 * pressing back twice exits.
 */
package com.telnorix.risk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.hiddendanger.DangerFindActivity;
import com.telnorix.risk.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTestCase {

    @Test
    public void tabsShowTheirPagesAndTheTileGridOpensScreens() {
        // Each test saves the user record first, because the main screen builds its page address
        // from it.
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        WebView home = main.findViewById(R.id.webview);
        String record = new UserInfo(main).getStringUserinfo();
        String url = Shadows.shadowOf(home).getLastLoadedUrl();
        // The home address must carry the saved record in struserinfo, followed by the version
        // parameter; startsWith allows more parameters after them.
        assertTrue(url.startsWith(
                "http://portal.example/phone/indexteacher.action?apk=teacher&struserinfo=" + record + "&ad_version=1.7.0"));
        // the page going to its own address again keeps the user info once
        Shadows.shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, url);
        // Passing the loaded address back through the client must leave the last loaded address
        // unchanged, not add the record a second time.
        assertEquals(url, Shadows.shadowOf(home).getLastLoadedUrl());

        // Two tabs are switched before the tile is tapped, so the tile is checked after tab
        // changes.
        click(main, R.id.tab_zsk);
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_hiddentroublefound);
        // waitForStarted consumes the intent, so later checks see only newer starts.
        assertEquals(DangerFindActivity.class.getName(), waitForStarted(main).getComponent().getClassName());

        click(main, R.id.tab_me);
        // The profile tab fills in its score from a background request, so the test waits for the
        // text instead of reading it at once.
        waitFor(() -> "120".equals(((TextView) main.findViewById(R.id.me_text_score)).getText().toString()));
        assertEquals("王老师", ((TextView) main.findViewById(R.id.me_text_teacher)).getText().toString());
        // The version check runs in the background; the test ends only once the backend has logged
        // that service call.
        waitFor(() -> backend.calls.contains("com.telnorix.common.CheckVersionService"));
    }

    @Test
    public void recreatedHomePageLoadsItsAddressAgain() {
        logInAs("13800000001");
        // Built through the controller, because recreate() needs it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        String url = Shadows.shadowOf((WebView) controller.get().findViewById(R.id.webview)).getLastLoadedUrl();
        // recreate() saves and restores state as a configuration change would.
        controller.recreate();
        List<WebView> pages = new ArrayList<WebView>();
        webViews(controller.get().getWindow().getDecorView(), pages);
        assertEquals(2, pages.size()); // the page put back by the system and the one the new screen adds
        for (WebView page : pages) {
            // Every web view found must have loaded the same address as before recreation.
            assertEquals(url, Shadows.shadowOf(page).getLastLoadedUrl());
        }
    }

    /**
     * Depth-first; a WebView's own children are not searched.
     */
    static void webViews(View v, List<WebView> found) {
        if (v instanceof WebView) {
            found.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                webViews(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    @Test
    public void backTwiceExits() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        // onKeyDown is called directly; the first back press only shows the warning toast and
        // keeps the screen open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press straight after the first finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
