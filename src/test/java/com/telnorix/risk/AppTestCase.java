package com.telnorix.risk;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.webservices.WebServicesTools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.ShellServices;
import device.ContactsStandIn;
import device.GalleryStandIn;

/**
 * Shared set-up of the app's tests: one backend stand-in on 127.0.0.1 for the whole run, the app
 * pointed at it through WebServicesTools.URL and the JVM's proxy setting, and helpers that let the
 * app's background work finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static Backend backend;
    private JSONObject saved;

    @Before
    public void startBackend() throws Exception {
        // Static, so one backend serves every test class in the JVM and is never stopped. Per-test
        // changes are undone in restoreData.
        if (backend == null) {
            backend = Backend.start();
        }
        WebServicesTools.URL = backend.url();
        // The app's hard-coded hosts (upload servlet, message delete, downloads) reach the stand-in
        // through the JVM's HTTP proxy setting; 127.0.0.1 itself is never proxied.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is the text after the last colon of url(): ...:8123 gives 8123.
        System.setProperty("http.proxyPort", backend.url().substring(backend.url().lastIndexOf(':') + 1));
        // The phone's contacts and gallery, which each test fills as it needs.
        ContactsStandIn.clear();
        GalleryStandIn.clear();
        // Registered before every test, since Robolectric builds a fresh application for each one.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(GalleryStandIn.class, MediaStore.AUTHORITY);
        // The JSON round trip makes a deep copy, so later edits to nested objects in data do not
        // reach the snapshot.
        saved = JSON.parseObject(backend.data.toJSONString());
    }

    /** Puts back the backend's data, which the tests change. */
    @After
    public void restoreData() {
        // Refills the same map rather than replacing it, so anything holding backend.data sees the
        // restored rows.
        backend.data.clear();
        backend.data.putAll(saved);
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 s. A condition already true returns after a single idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The 20 ms pause lets background threads post to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent waitForStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in next[0] instead
        // of being read again.
        waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Saves the seeded user's record, as a log-in does. */
    public static void logInAs(String phone) {
        new UserInfo(RuntimeEnvironment.getApplication())
                .saveUserInfo(ShellServices.userRecord(backend, backend.row("users", "phone", phone)));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        // The idle runs whatever the click posted to the main looper.
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Calls a bridge method the way a page's script would. */
    public static Object js(WebView wv, String name, String method, Object... args) throws Exception {
        Object bridge = Shadows.shadowOf(wv).getJavascriptInterface(name);
        assertNotNull(name, bridge);
        // The first public method with the name wins, so overloads are not told apart.
        // setAccessible allows calls when the bridge's class itself is not public.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                Object r = m.invoke(bridge, args);
                ShadowLooper.idleMainLooper();
                return r;
            }
        }
        throw new AssertionError(name + "." + method);
    }

    /** A small picture file, as a camera or the gallery leaves it. */
    public static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 40x30 PNG in one solid colour. The parent directory is created first.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
