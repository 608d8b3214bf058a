package com.telnorix.risk.activity.accounts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.login.LoginActivity;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account area's tests. */
abstract class AccountsTestCase extends AppTestCase {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void toast(String text) {
        // Checks only the latest toast. A matching toast left from an earlier step satisfies it at
        // once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The SMS code the stand-in issued to the phone. */
    static String codeSentTo(String phone) {
        waitFor(() -> backend.row("captchas", "phone", phone) != null);
        return backend.row("captchas", "phone", phone).getString("code");
    }

    /** A code other than the one issued. */
    static String wrong(String code) {
        // Always differs from code: 1234 gives 4321, and anything else gives 1234.
        return code.equals("1234") ? "4321" : "1234";
    }

    static void titleRight(Activity a, int titleId) {
        // The right button is looked up inside the title view with titleId, not across the whole
        // screen.
        a.findViewById(titleId).findViewById(R.id.titleview_btnRight).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the log-in screen's register sheet, picks one of its entries and returns where it leads. */
    static Intent registerAs(int entry) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.register_btn);
        // The register sheet is taken as the latest dialog, and the entry is clicked directly on
        // it.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return waitForStarted(login);
    }

    /** Waits for the list to show a row with the text, and taps that row. */
    static void tapRow(ListView list, int textId, String text) {
        waitFor(() -> row(list, textId, text) >= 0);
        int i = row(list, textId, text);
        // The row view is built fresh from the adapter, and both position and id are passed as i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    static int row(ListView list, int textId, String text) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter counts as no rows. -1 means no match.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (text.equals(text(adapter.getView(i, null, list), textId))) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the child screen (started from the intent) to finish, and hands its result to the caller. */
    static void answer(Activity caller, Intent intent, Activity child) {
        // The child's result code and intent are read once it finishes, then delivered to caller
        // as the system would.
        waitFor(child::isFinishing);
        Shadows.shadowOf(caller).receiveResult(intent, Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
    }
}
