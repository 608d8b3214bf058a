/*
 * Drives the app under Robolectric as a user would. It starts from whatever activity the manifest
 * marks as launcher and prints each screen as an indented tree of visible texts, hints and web
 * page addresses. The optional log-in types into the screen's fields and clicks its button, then
 * waits for either a toast or a started activity to decide what to print next.
 */
package com.telnorix.risk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, for the README's start command (not a test: surefire runs it only when named):
 * starts the backend stand-in, launches the manifest's launcher activity the way Android would and
 * prints what the screen shows; with -Dphone and -Dpassword it logs in and prints the main screen.
 */
public class AppHost extends AppTestCase {

    @Test
    public void run() throws Exception {
        // Limited to the app's own package, so only its launcher activities match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is used; with no match, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // The resolved component is set on the intent, so the built activity gets the same intent
        // a system launch would give it.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible before the first
        // print.
        @SuppressWarnings("unchecked")
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(info.activityInfo.name), launch)
                .setup().get();
        print(screen);
        String phone = System.getProperty("phone");
        // Without -Dphone the run ends after the first screen; the password defaults to empty.
        if (phone != null) {
            ((EditText) screen.findViewById(R.id.edittext_username)).setText(phone);
            ((EditText) screen.findViewById(R.id.edittext_pwd)).setText(System.getProperty("password", ""));
            click(screen, R.id.login_btn);
            // A toast means the log-in was refused and a started activity means it went on;
            // otherwise waitFor fails after 10 seconds. peek leaves the intent queued for the get
            // below.
            waitFor(() -> ShadowToast.getLatestToast() != null || Shadows.shadowOf(screen).peekNextStartedActivity() != null);
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            @SuppressWarnings("unchecked")
            Activity main = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
                    .setup().get();
            // Runs the main looper once more, so work posted while the screen was built shows in
            // the print.
            waitFor(() -> true);
            print(main);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        // Invisible or gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            // A WebView prints its last loaded URL instead of its content.
            System.out.println(indent + "[web] " + Shadows.shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field shows its hint in parentheses; a field with neither text nor hint
            // prints nothing.
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            if (t.getText().length() > 0 || t.getHint() != null) {
                System.out.println(indent + text);
            }
        }
        // Children are printed one space deeper than their parent.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + " ");
            }
        }
    }
}
