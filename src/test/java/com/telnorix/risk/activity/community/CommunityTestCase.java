package com.telnorix.risk.activity.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.risk.AppTestCase;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The community tests' steps: rows, dialogs, paging. */
public abstract class CommunityTestCase extends AppTestCase {

    /** The row view a list shows for a position. */
    static View row(AdapterView<?> list, int position) {
        // A fresh row made by the adapter with no recycled view. It needs no layout and shows the
        // adapter's data at call time, but it is not the list's on-screen child.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tapRow(AdapterView<?> list, int position) {
        // The position doubles as the row id.
        list.performItemClick(row(list, position), position, position);
        ShadowLooper.idleMainLooper();
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static int count(AdapterView<?> list) {
        // -1 while no adapter is set, so a wait for 0 rows cannot pass before the first load.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Confirms the latest alert dialog. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls a list to its end and lets it settle there, as a finger does. */
    static void scrollToEnd(ListView list) {
        // A very tall exact height lets every row fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        // ListView offers no getter for its scroll listener, so it is read from the field. A list
        // without one would fail here.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        int n = list.getAdapter().getCount();
        // First visible 0, with n visible out of n, tells the listener the last row is on screen.
        // The idle state then lets it load.
        l.onScroll(list, 0, n, n);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
    }

}
