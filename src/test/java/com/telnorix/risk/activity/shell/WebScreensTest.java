/*
 * Tests the web screens by calling their WebViewClient callbacks through Robolectric shadows and
 * by invoking the JavaScript bridge objects registered on their WebViews. The asserts check the
 * last loaded URL, view visibility, started intents, notifications and rows the backend recorded.
 * Expected URLs on the app's own hosts carry the stored user's query string built by user, so it
 * must be called after logging in. Bridge calls normally go through js; onBridgeThread instead
 * runs a call on a separate thread, as a page does, to check that UI work is posted to the main
 * looper. Photo uploads are checked both in the page's callback URL and in the backend's uploads
 * table.
 */
package com.telnorix.risk.activity.shell;

import static com.telnorix.risk.activity.shell.Shell.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravotix.android.common.util.SystemUtils;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.MainWebActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.hiddendanger.HDangerCountListActivity;
import com.telnorix.risk.control.videoplay.PlayVideoActivity;
import com.telnorix.risk.utils.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.ShellServices;
import cn.jpush.android.api.JPushInterface;
import device.GalleryStandIn;

/** The web screens: NewWebActivity, the pages' JavaScript bridges, MainWebActivity's web login. */
public class WebScreensTest extends AppTestCase {

    /**
     * Builds the exact query the app appends to its own pages' URLs from the currently stored user
     * and the app version, so it changes after each logInAs.
     */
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
        // This FAQ URL already has a query, so the user info is joined with "&".
        assertEquals("http://portal.example/phone/phonefaq!faq.action?forwordurl=android/teacher.html&" + user(web), lastUrl(wv));
        assertEquals(View.VISIBLE, web.findViewById(R.id.title_layout).getVisibility());
        assertEquals(web.getString(R.string.use_problem), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        // a link followed gets the user info too, before its #fragment
        Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://portal.example/phone/faq2.action#top");
        // With no query present, "?" is added, and the user info goes before the fragment so
        // "#top" stays last.
        assertEquals("http://portal.example/phone/faq2.action?" + user(web) + "#top", lastUrl(wv));

        // back goes back in the page, then finishes when it can't
        browse(wv);
        back(web);
        // Exactly one goBack and the screen still open.
        assertTrue(Shadows.shadowOf(wv).getGoBackInvocations() == 1 && !web.isFinishing());
        click(web, R.id.title_back);
        assertTrue(web.isFinishing());
    }

    @Test
    public void otherSitesGetNoUserInfoAndAnEmptyFragmentStays() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        WebView home = main.findViewById(R.id.webview);

        // a link on the home page to another site opens it as it is, and so do its own links
        Shadows.shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "http://news.other.example/a.html");
        NewWebActivity web = start(NewWebActivity.class, waitForStarted(main));
        WebView wv = web.findViewById(R.id.webview);
        assertEquals("http://news.other.example/a.html", lastUrl(wv));
        Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://news.other.example/b.html#top");
        assertEquals("http://news.other.example/b.html#top", lastUrl(wv));

        // the app's own page, its address ending with an empty #
        Shadows.shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "http://portal.example/phone/news.action#");
        web = start(NewWebActivity.class, waitForStarted(main));
        wv = web.findViewById(R.id.webview);
        assertEquals("http://portal.example/phone/news.action?" + user(web) + "#", lastUrl(wv));
        Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://portal.example/phone/news2.action?p=2#");
        // The existing p=2 query is extended with "&" rather than a second "?".
        assertEquals("http://portal.example/phone/news2.action?p=2&" + user(web) + "#", lastUrl(wv));
    }

    @Test
    public void tilePageWithoutTitleShowsTheErrorPageAndReloadsOnATap() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_schoolabout);
        NewWebActivity web = start(NewWebActivity.class, waitForStarted(main));
        WebView wv = web.findViewById(R.id.webview);
        // The school tile opens its page with no title, so the title bar stays hidden.
        String url = "http://app.example/phone/wdyey.action?" + user(web);
        assertEquals(url, lastUrl(wv));
        assertEquals(View.GONE, web.findViewById(R.id.title_layout).getVisibility());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the failed page hides the content layout.
        Shadows.shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "host lookup", url);
        assertEquals(View.GONE, web.findViewById(R.id.page_content_lay).getVisibility());
        // Tapping the error layout reloads the same URL and shows the content again.
        click(web, R.id.page_progress_lay);
        assertEquals(url, lastUrl(wv));
        assertEquals(View.VISIBLE, web.findViewById(R.id.page_content_lay).getVisibility());

        // on a list page, back leaves the screen even when the page could go back
        Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://app.example/phone/wdyey.action?page=2");
        browse(wv);
        back(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void homePageBridgesOpenScreensAndGalleryPhotoIsUploaded() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        WebView wv = main.findViewById(R.id.webview);

        // Calls GoToMembers on the bridge registered as "gotomembers" and checks the class of the
        // started screen.
        js(wv, "gotomembers", "GoToMembers");
        assertEquals(ClassMembersActivity.class.getName(), cls(waitForStarted(main)));

        // a link to another page opens NewWebActivity; the home page's bridge still answers the home page
        Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://portal.example/phone/news.action");
        // The intent carries the link as given; any user info is added by the screen it starts.
        Intent link = waitForStarted(main);
        assertEquals("http://portal.example/phone/news.action", link.getStringExtra("url"));
        // Starting the second screen must not replace the home page's bridges, so the calls below
        // still act on wv.
        start(NewWebActivity.class, link);

        js(wv, "rpe", "showToast", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // The same help id answers true the first time and false after, so each help is shown
        // once.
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
        // The message's pushid becomes the notification id.
        assertEquals("新的隐患", text(notification(40001)));

        // CapturePhoto: photo menu → gallery → the picked picture is compressed and uploaded
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // Writes an image file for the gallery to return.
        image(picked);
        js(wv, "MyBrowserAPI", "CapturePhoto", "g1.jpg");
        photoMenu(R.id.gallery);
        Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // The picked file is handed back as a content Uri, the way a gallery returns a pick.
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryStandIn.add(picked)));
        waitFor(() -> lastUrl(wv).startsWith("javascript:changepath"));
        assertEquals("javascript:changepath('http://admin.fileserver.example/files/app/g1.jpg')", lastUrl(wv));
        // A positive size shows the file's bytes reached the backend, not just an empty row.
        assertTrue(backend.row("uploads", "path", "/files/app/g1.jpg").getIntValue("size") > 0);
    }

    @Test
    public void bridgeAnswersWithThisCallsResultAndLeavesTheUiThreadFree() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        WebView wv = main.findViewById(R.id.webview);

        // the version checks answer the page with the result of the call itself
        assertEquals("modifyNow", js(wv, "rpe", "ModifyApk", "1.8.0;/download/app.apk"));
        assertEquals("", js(wv, "rpe", "ChedckApkVersion", "newest"));

        // messages show 1.5 s apart, while the UI thread goes on
        long start = System.currentTimeMillis();
        js(wv, "rpe", "queryMessage", ("[{'content':'新的隐患','androidurl':'a.action','pushid':'40001','messagrtype':'13'},"
                + "{'content':'考勤','androidurl':'b.action','pushid':'40002','messagrtype':'15'}]").replace('\'', '\\'));
        // With two messages, the call returns within 1.5 s, so the second notification must be
        // posted with a delay rather than slept for on the calling thread.
        assertTrue(System.currentTimeMillis() - start < 1500);
        assertEquals("新的隐患", text(notification(40001)));
        assertNull(notification(40002));
        // Advances the main looper by the 1.5 s gap, which runs the delayed second notification.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("考勤", text(notification(40002)));

        // a page the bridge loads is loaded on the UI thread, not on the bridge's
        String before = lastUrl(wv);
        onBridgeThread(wv, "rpe", "MainActivityLoadURL", "a.action");
        // The bridge thread has only posted the load, so nothing changes until the main looper
        // runs.
        assertEquals(before, lastUrl(wv));
        ShadowLooper.idleMainLooper();
        // The relative path is resolved against the app's host.
        assertEquals("http://app.example/phone/a.action", lastUrl(wv));
    }

    /** Calls a bridge method on a thread of its own, as a page's calls come in, and waits for it. */
    static void onBridgeThread(WebView wv, String name, String method, Object... args) throws Exception {
        // Looks the bridge up by the name it was registered under; the first public method with a
        // matching name is the one invoked, so overloads are not told apart.
        Object bridge = Shadows.shadowOf(wv).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // Needed when the bridge's class is not public, since invoking a public method of
                // such a class by reflection is otherwise refused.
                m.setAccessible(true);
                // The array carries a failure out of the lambda; join makes its value visible
                // here, and an InvocationTargetException from the bridge fails the assert.
                Throwable[] error = new Throwable[1];
                Thread t = new Thread(() -> {
                    try {
                        m.invoke(bridge, args);
                    } catch (Throwable e) {
                        error[0] = e;
                    }
                }, "JavaBridge");
                t.start();
                t.join();
                assertNull(error[0]);
                return;
            }
        }
        // No method of that name on the bridge fails the test with the bridge and method named.
        throw new AssertionError(name + "." + method);
    }

    @Test
    public void subPageBridgesOpenTheCountListTakeAPhotoAndFinish() throws Exception {
        // The camera path needs mounted external storage to build its output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logInAs("13800000002");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_hiddentroubleStatistics);
        NewWebActivity web = start(NewWebActivity.class, waitForStarted(main));
        WebView wv = web.findViewById(R.id.webview);

        // The intent passes the second argument on as "valuename".
        js(wv, "gotohdangercountlist", "GoToHDangerCountList", "3", "已整改", "2026-12-01~2026-12-13");
        Intent count = waitForStarted(web);
        assertEquals(HDangerCountListActivity.class.getName(), cls(count));
        assertEquals("已整改", count.getStringExtra("valuename"));

        // CapturePhoto: photo menu → camera, which writes its picture where it was told
        js(wv, "MyBrowserAPI", "CapturePhoto", "c1.jpg");
        photoMenu(R.id.photograph);
        Intent camera = Shadows.shadowOf(web).getNextStartedActivityForResult().intent;
        // The test writes the picture to the Uri the app gave in EXTRA_OUTPUT, as a camera would,
        // and returns null data as camera apps do when they were given an output.
        image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Shadows.shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> lastUrl(wv).startsWith("javascript:changepath"));
        assertEquals("javascript:changepath('http://admin.riskportal.example/files/app/c1.jpg')", lastUrl(wv));
        assertNotNull(backend.row("uploads", "path", "/files/app/c1.jpg"));

        // FinishActivity closes the web screen that holds the bridge.
        js(wv, "rpe", "FinishActivity");
        assertTrue(web.isFinishing());
    }

    /**
     * The page MainWebActivity loads when no user is stored.
     */
    static final String LOGIN = "http://yeaq.example/phone/loginforphone.action?apk=teacher";

    @Test
    public void webLoginSavesTheUserAndOpensTheMainScreenAndLogoutClearsIt() throws Exception {
        MainWebActivity web = start(MainWebActivity.class, new Intent());
        WebView wv = web.findViewById(R.id.webView1);
        assertEquals(LOGIN, lastUrl(wv));
        // Page load finishing hides the splash cover.
        Shadows.shadowOf(wv).getWebViewClient().onPageFinished(wv, LOGIN);
        assertEquals(View.GONE, web.findViewById(R.id.splash).getVisibility());

        // back on the login page asks before leaving
        browse(wv);
        back(web);
        assertEquals("是否退出安Q？", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button dismisses the dialog and keeps the screen open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(!web.isFinishing());

        // The login page passes a user record from the backend; the bridge saves it, sets the push
        // alias and tags, starts the next screen and finishes the login screen.
        js(wv, "weblogin", "SetLoginInfo", ShellServices.userRecord(backend, backend.row("users", "phone", "13800000002")));
        assertEquals("13800000002", new UserInfo(web).getUserid());
        assertEquals("13800000002", JPushInterface.lastAlias);
        assertEquals(new HashSet<String>(Arrays.asList("", "501")), JPushInterface.lastTags);
        Intent next = waitForStarted(web);
        assertTrue(next.getStringExtra("url").startsWith("http://yeaq.example/phone/indexleader.action?apk=teacher&"));
        assertTrue(web.isFinishing());
        MainActivity main = start(MainActivity.class, next);
        // The main screen loads the same path on the portal host rather than the login host.
        assertTrue(lastUrl(main.findViewById(R.id.webview)).startsWith("http://portal.example/phone/indexleader.action"));

        js(wv, "webloginout", "CleanLoginInfo");
        // CleanLoginInfo leaves the stored user id empty.
        assertEquals("", new UserInfo(web).getUserid());
    }

    @Test
    public void storedUserGoesStraightOnAParentStaysOnTheLoginPageAndAnErrorShows404() throws Exception {
        logInAs("13800000001");
        MainWebActivity web = start(MainWebActivity.class, new Intent());
        // With a user already stored, the login screen goes straight to the main screen and
        // finishes.
        assertEquals(MainActivity.class.getName(), cls(waitForStarted(web)));
        assertTrue(web.isFinishing());

        new UserInfo(web).removeUserInfo();
        web = start(MainWebActivity.class, new Intent());
        WebView wv = web.findViewById(R.id.webView1);
        // The same record with one field changed, which the asserts below show keeps the user on
        // the login page.
        String parent = ShellServices.userRecord(backend, backend.row("users", "phone", "13800000001")).replace(";1;02;", ";2;02;");
        // Loading a blank page first makes the later reload of the login page observable.
        wv.loadUrl("about:blank");
        onBridgeThread(wv, "weblogin", "SetLoginInfo", parent);
        // The bridge ran on its own thread, so the reload waits for the main looper.
        assertEquals("about:blank", lastUrl(wv));
        ShadowLooper.idleMainLooper();
        assertEquals(LOGIN, lastUrl(wv));
        // No screen is started for this record.
        assertNull(Shadows.shadowOf(web).getNextStartedActivity());

        Shadows.shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "host lookup", LOGIN);
        // A load error replaces the page with the bundled 404 page.
        assertEquals("file:///android_asset/www/404.html", lastUrl(wv));
    }

    @Test
    public void aFailedUploadTellsThePageNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picked = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
        // Started before logInAs, so with no stored user it stays on its login page.
        MainWebActivity login = start(MainWebActivity.class, new Intent());
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_schoolabout);
        NewWebActivity web = start(NewWebActivity.class, waitForStarted(main));

        // no network: the upload servlet can't be reached
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        // The same failing upload is tried from each of the three screens, each through its own
        // CapturePhoto bridge.
        for (Activity screen : new Activity[] {login, main, web}) {
            // The login screen's WebView has a different id from the other two.
            WebView wv = screen.findViewById(screen == login ? R.id.webView1 : R.id.webview);
            String page = lastUrl(wv);
            js(wv, "MyBrowserAPI", "CapturePhoto", "f1.jpg");
            photoMenu(R.id.gallery);
            Intent pick = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
            Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryStandIn.add(picked)));
            AtomicBoolean uploaded = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> uploaded.set(true)); // runs after the upload task
            waitFor(uploaded::get);
            // Runs anything the finished upload posted to the main thread before checking the
            // page.
            ShadowLooper.idleMainLooper();
            // An unchanged page URL shows no changepath call was made.
            assertEquals(page, lastUrl(wv));
        }
    }
}
