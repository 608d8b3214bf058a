package com.telnorix.risk.activity.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.telnorix.risk.AppTestCase;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ProxySelector;
import java.nio.file.Files;

import backend.ShellServices;

/** The shell tests' helpers. */
public final class Shell {

    /**
     * The phone's Apache HttpClient routes through the system's proxy setting (ProxySelector); the
     * plain httpclient jar served here does not. This gives DefaultHttpClient the phone's routing, so
     * its requests to the app's hard-coded hosts reach the backend stand-in through the JVM's proxy
     * setting, as HttpURLConnection's do.
     */
    @Implements(AbstractHttpClient.class)
    public static class PlatformHttpClient {

        @RealObject
        AbstractHttpClient real;

        /**
         * Robolectric calls this in place of the real method for every AbstractHttpClient,
         * DefaultHttpClient included.
         */
        @Implementation
        protected HttpRoutePlanner createHttpRoutePlanner() {
            // The client's own scheme registry keeps its registered ports;
            // ProxySelector.getDefault() is asked per request.
            return new ProxySelectorRoutePlanner(real.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
        }
    }

    static String lastUrl(WebView wv) {
        return Shadows.shadowOf(wv).getLastLoadedUrl();
    }

    /** What the browser records for the page loaded last (Robolectric's WebView keeps no history). */
    static void browse(WebView wv) {
        // With two entries the page can go back; the current entry is the URL loaded last.
        Shadows.shadowOf(wv).pushEntryToHistory("first");
        Shadows.shadowOf(wv).pushEntryToHistory(lastUrl(wv));
    }

    static void back(Activity a) {
        // Calls onKeyDown directly, so only the activity's own back handling runs.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static String cls(Intent i) {
        // The intent must name a component; an implicit one throws here.
        return i.getComponent().getClassName();
    }

    /** Taps a button of the photo menu that CapturePhoto pops up. */
    static void photoMenu(int id) {
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(id).performClick();
        // Lets the work the click posted run before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The next screen started from outside an activity (receiver, service). */
    static Intent nextStarted() {
        ShadowApplication app = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication());
        // Receivers and services may start the screen from posted work, so it is polled for; peek
        // leaves it queued.
        AppTestCase.waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /**
     * Null when nothing is posted under that id.
     */
    static Notification notification(int id) {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static String text(Notification n) {
        // A missing text becomes the string "null" rather than null.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The package installer opened on the stand-in's APK, downloaded. */
    static void assertInstallsTheApk(Intent install) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The whole served APK must have been written, so a cut-off download fails.
        assertArrayEquals(ShellServices.APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
