/*
 * Static helpers shared by the safety tests, built on AppTestCase's click, start, waitFor,
 * waitForStarted and image. text and type read and set a TextView by id on an activity, a list row
 * or a dialog. The remaining helpers drive multi-step gestures: picking a gallery photo through
 * the add icon's chooser, scrolling a list to its end so its scroll listener fires, and tapping
 * the first row that matches a predicate.
 */
package com.telnorix.risk.activity.safety;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.Predicate;

import device.GalleryStandIn;

/** The safety tests' helpers. */
public abstract class SafetyTestCase extends AppTestCase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /** Taps the add-photo icon, chooses the gallery and picks a new image there. */
    static void addPhotoFromGallery(Activity a, String name) throws Exception {
        // The add icon pops up a chooser dialog, and item 1 of it is taken as the gallery.
        click(a, R.id.iv_add);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // The gallery pick starts an activity. Its result is returned by hand as RESULT_OK with
        // the URI that GalleryStandIn.add gives for an image file in the cache dir.
        Intent pick = waitForStarted(a);
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(GalleryStandIn.add(image(new File(a.getCacheDir(), name)))));
    }

    /** Scrolls the list to its last row and lets it come to rest, as a finger would. */
    static void scrollToEnd(ListView list) {
        // setSelection jumps to the last row. The listener is then called directly, first with the
        // visible range and total count and then with the idle state, which is the pair a finger's
        // scroll ends with. The always-true waitFor calls serve as pauses between those steps.
        int count = list.getAdapter().getCount();
        list.setSelection(count - 1);
        waitFor(() -> true);
        AbsListView.OnScrollListener l = Shadows.shadowOf(list).getOnScrollListener();
        l.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), count);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> true);
    }

    /** Taps the first row that matches, with the row's own view. */
    static void tap(ListView list, Predicate<View> which) {
        // Each row is built fresh with getView(i, null, list), so rows that are off screen can be
        // matched too. The matched view is passed to performItemClick with position and id both i.
        // If no row matches, the helper fails with "no such row".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (which.test(row)) {
                list.performItemClick(row, i, i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no such row");
    }
}
