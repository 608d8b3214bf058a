package com.telnorix.risk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.hiddendanger.DangerFindActivity;
import com.telnorix.risk.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

    @Test
    public void tabsShowTheirPagesAndTheTileGridOpensScreens() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        WebView home = main.findViewById(R.id.webview);
        String record = new UserInfo(main).getStringUserinfo();
        assertTrue(Shadows.shadowOf(home).getLastLoadedUrl().startsWith(
                "http://portal.example/phone/indexteacher.action?apk=teacher&struserinfo=" + record + "&ad_version=1.7.0"));

        click(main, R.id.tab_zsk);
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_hiddentroublefound);
        assertEquals(DangerFindActivity.class.getName(), waitForStarted(main).getComponent().getClassName());

        click(main, R.id.tab_me);
        waitFor(() -> "120".equals(((TextView) main.findViewById(R.id.me_text_score)).getText().toString()));
        assertEquals("王老师", ((TextView) main.findViewById(R.id.me_text_teacher)).getText().toString());
        waitFor(() -> backend.calls.contains("com.telnorix.common.CheckVersionService"));
    }

    @Test
    public void backTwiceExits() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
