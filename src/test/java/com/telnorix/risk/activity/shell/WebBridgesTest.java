package com.telnorix.risk.activity.shell;

import static com.telnorix.risk.activity.shell.Shell.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.hiddendanger.HDangerCountListActivity;
import com.telnorix.risk.control.videoplay.PlayVideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import device.GalleryStandIn;

public class WebBridgesTest extends AppTestCase {

    @Test
    public void homePageBridgesOpenScreensAndGalleryPhotoIsUploaded() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        WebView wv = main.findViewById(R.id.webview);

        js(wv, "gotomembers", "GoToMembers");
        assertEquals(ClassMembersActivity.class.getName(), cls(waitForStarted(main)));

        // a link to another page opens NewWebActivity; the home page's bridge still answers the home page
        Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://portal.example/phone/news.action");
        Intent link = waitForStarted(main);
        assertEquals("http://portal.example/phone/news.action", link.getStringExtra("url"));
        start(NewWebActivity.class, link);

        js(wv, "rpe", "showToast", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        js(wv, "rpe", "IsShowHelp", "7");
        assertEquals("javascript:ShowResult('true')", lastUrl(wv));
        js(wv, "rpe", "IsShowHelp", "7");
        assertEquals("javascript:ShowResult('false')", lastUrl(wv));
        js(wv, "rpe", "setFilePathForInput", "a.jpg");
        assertEquals("javascript:setFilePath(\"a.jpg\")", lastUrl(wv));
        js(wv, "rpe", "loadGoBack");
        assertEquals("javascript:loadGoBack()", lastUrl(wv));
        js(wv, "rpe", "PlayVideo", "http://admin.riskportal.example/video/road.mp4", "http://app.example/phone/v.action", "1");
        Intent play = waitForStarted(main);
        assertEquals(PlayVideoActivity.class.getName(), cls(play));
        js(wv, "rpe", "queryMessage", "[{'content':'新的隐患','androidurl':'a.action','pushid':'40001','messagrtype':'13'}]"
                .replace('\'', '\\'));
        assertEquals("新的隐患", text(notification(40001)));

        // CapturePhoto: photo menu → gallery → the picked picture is compressed and uploaded
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writeImage(picked);
        js(wv, "MyBrowserAPI", "CapturePhoto", "g1.jpg");
        photoMenu(R.id.gallery);
        Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryStandIn.add(picked)));
        waitFor(() -> lastUrl(wv).startsWith("javascript:changepath"));
        assertEquals("javascript:changepath('http://admin.fileserver.example/files/app/g1.jpg')", lastUrl(wv));
        assertTrue(backend.row("uploads", "path", "/files/app/g1.jpg").getIntValue("size") > 0);
    }

    @Test
    public void subPageBridgesOpenTheCountListTakeAPhotoAndFinish() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logInAs("13800000002");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_hiddentroubleStatistics);
        NewWebActivity web = start(NewWebActivity.class, waitForStarted(main));
        WebView wv = web.findViewById(R.id.webview);

        js(wv, "gotohdangercountlist", "GoToHDangerCountList", "3", "已整改", "2026-12-01~2026-12-13");
        Intent count = waitForStarted(web);
        assertEquals(HDangerCountListActivity.class.getName(), cls(count));
        assertEquals("已整改", count.getStringExtra("valuename"));

        // CapturePhoto: photo menu → camera, which writes its picture where it was told
        js(wv, "MyBrowserAPI", "CapturePhoto", "c1.jpg");
        photoMenu(R.id.photograph);
        Intent camera = Shadows.shadowOf(web).getNextStartedActivityForResult().intent;
        writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Shadows.shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> lastUrl(wv).startsWith("javascript:changepath"));
        assertEquals("javascript:changepath('http://admin.riskportal.example/files/app/c1.jpg')", lastUrl(wv));
        assertNotNull(backend.row("uploads", "path", "/files/app/c1.jpg"));

        js(wv, "rpe", "FinishActivity");
        assertTrue(web.isFinishing());
    }
}
