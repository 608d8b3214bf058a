/*
 * Drives the baby-course timetable screens under Robolectric against the test backend and checks
 * what each screen shows. openEdit reaches the edit screen from the main tile grid, showDay
 * switches weekdays, and openAdd and save go through the add screen and hand its result back to
 * the edit screen by hand. rows flattens any course list into a "node title;" string, so the
 * assertions can compare a whole day at once. The tests cover adding and deleting courses, the
 * read-only timetable's day tabs, a failed week-date load with its retry, and the validation of
 * blank periods on an empty day.
 */
package com.telnorix.risk.activity.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.BabyCourseActivity;
import com.telnorix.risk.activity.BabyCourseAddActivity;
import com.telnorix.risk.activity.BabyCourseEditActivity;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.webservices.WebServicesTools;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BabyCourseTest extends AppTestCase {

    /**
     * Tab ids of the edit screen in weekday order, Monday first, so day number d, from 1 to 5,
     * maps to EDIT_DAYS[d - 1]; showDay relies on that order.
     */
    static final int[] EDIT_DAYS = {R.id.tv_monday_e, R.id.tv_tuesday_e, R.id.tv_wednesday_e, R.id.tv_thursday_e,
            R.id.tv_friday_e};

    /** BabyCourseActivity sets a VM policy, for the whole process, that ends it on a leaked SQLite object. */
    @After
    public void laxPolicies() {
        // Both policies are reset after every test so a later test in the same process does not
        // inherit what the activity installed.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
    }

    /** Opens the timetable from the tile grid and waits for today's courses. */
    static BabyCourseEditActivity openEdit() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_schedule);
        // The tile click only records the intent; the test starts the next activity itself with
        // that intent, so any extras the grid puts on it reach the edit screen.
        Intent next = waitForStarted(main);
        assertEquals(BabyCourseEditActivity.class.getName(), next.getComponent().getClassName());
        BabyCourseEditActivity edit = start(BabyCourseEditActivity.class, next);
        // The load ends either with at least one row in the morning or afternoon list, or with the
        // empty-day panel shown; waiting on rows alone would never end on a day without courses.
        waitFor(() -> rows(edit, R.id.ll_am_e).length() + rows(edit, R.id.ll_pm_e).length() > 0
                || edit.findViewById(R.id.ll_nothing_layout_e).getVisibility() == View.VISIBLE);
        return edit;
    }

    /** Shows one day of the edit screen and waits for its courses. */
    static void showDay(BabyCourseEditActivity edit, int day, String am) {
        click(edit, EDIT_DAYS[day - 1]);
        // Waiting for the exact morning text, not just a non-empty list, keeps the caller from
        // reading the previous day's rows before the new reply replaces them.
        waitFor(() -> am.equals(rows(edit, R.id.ll_am_e)));
    }

    /** The rows of a course list as "node title;" (the item layouts' two shown texts). */
    static String rows(Activity a, int list) {
        // Each child of the list is one course row; a list with no children gives an empty string,
        // which callers treat as not loaded yet.
        LinearLayout l = (LinearLayout) a.findViewById(list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++) {
            TextView[] t = texts(l.getChildAt(i));
            // A row showing 第一节 and 音乐 adds "第一节 音乐;", so two rows read "第一节 音乐;第二节 数学;".
            s.append(t[0].getText()).append(' ').append(t[1].getText()).append(';');
        }
        return s.toString();
    }

    private static TextView[] texts(View row) {
        // One id pair per item layout: edit-screen rows, read-only rows and editable add-screen
        // rows. The first pair whose node view exists in the row decides, which lets rows work on
        // all three screens.
        int[][] ids = {{R.id.tv_coursenode_e, R.id.tv_coursetitle_e}, {R.id.tv_coursenode, R.id.tv_coursetitle},
                {R.id.tv_couseadditem_nobe, R.id.et_couseadditem_name}};
        for (int[] pair : ids) {
            if (row.findViewById(pair[0]) != null) {
                return new TextView[] {row.findViewById(pair[0]), row.findViewById(pair[1])};
            }
        }
        // A row that matches none of the layouts fails the test instead of being skipped.
        throw new AssertionError();
    }

    /**
     * Sets the course name in one add-screen row; row is the zero-based child index, so row 2 is
     * the third period.
     */
    static void name(BabyCourseAddActivity add, int list, int row, String name) {
        ((EditText) ((LinearLayout) add.findViewById(list)).getChildAt(row).findViewById(R.id.et_couseadditem_name))
                .setText(name);
    }

    /**
     * Taps one row's delete icon; the deletion and the reload are asynchronous, so callers wait
     * for the new rows afterwards.
     */
    static void deleteRow(BabyCourseEditActivity edit, int list, int row) {
        ((LinearLayout) edit.findViewById(list)).getChildAt(row).findViewById(R.id.iv_deletecourse).performClick();
    }

    static BabyCourseAddActivity openAdd(BabyCourseEditActivity edit, int id) {
        click(edit, id);
        Intent next = waitForStarted(edit);
        assertEquals(BabyCourseAddActivity.class.getName(), next.getComponent().getClassName());
        BabyCourseAddActivity add = start(BabyCourseAddActivity.class, next);
        // The add screen is ready once its morning list has a row; on an empty day that row is a
        // blank period, and its node text still makes rows non-empty.
        waitFor(() -> rows(add, R.id.ll_courseaddam).length() > 0);
        return add;
    }

    /** Taps 完成 and hands the add screen's result back to the edit screen. */
    static void save(BabyCourseEditActivity edit, BabyCourseAddActivity add) {
        click(add, R.id.tv_common_action);
        // The add screen finishes on a successful save, so its result code and "save" extra are
        // read only after that.
        waitFor(add::isFinishing);
        ShadowActivity shadow = Shadows.shadowOf(add);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("ok", shadow.getResultIntent().getStringExtra("save"));
        // The two screens were started separately, so the add screen's result is passed to the
        // edit screen through its shadow, with an intent naming the add screen as the request.
        Shadows.shadowOf(edit).receiveResult(new Intent(edit, BabyCourseAddActivity.class), shadow.getResultCode(),
                shadow.getResultIntent());
    }

    @Test
    public void editTheWeekAddCoursesToADayAndDeleteOne() {
        BabyCourseEditActivity edit = openEdit();
        // Tuesday is day 2; it starts with two morning courses and one afternoon course.
        showDay(edit, 2, "第一节 音乐;第二节 数学;");
        assertEquals("第一节 美术;", rows(edit, R.id.ll_pm_e));

        BabyCourseAddActivity add = openAdd(edit, R.id.ll_addamcourse);
        assertEquals("周二课程表", ((TextView) add.findViewById(R.id.tv_common_title)).getText().toString());
        assertEquals("第一节 音乐;第二节 数学;", rows(add, R.id.ll_courseaddam));
        // Adding a morning period appends a blank row at index 2, which is then named; the new
        // afternoon row is at index 1, after the single existing one.
        click(add, R.id.ll_addcourseam);
        name(add, R.id.ll_courseaddam, 2, "英语");
        click(add, R.id.ll_addcoursepm);
        name(add, R.id.ll_courseaddpm, 1, "午睡");
        save(edit, add);
        waitFor(() -> "第一节 音乐;第二节 数学;第三节 英语;".equals(rows(edit, R.id.ll_am_e)));
        assertEquals("第一节 美术;第二节 午睡;", rows(edit, R.id.ll_pm_e));
        // Tuesday now holds three morning and two afternoon courses, five rows in the backend.
        assertEquals(5, backend.rows("courses", "WEEK", "2").size());

        deleteRow(edit, R.id.ll_am_e, 0);
        // Deleting the first morning course renumbers the rest, so 数学 becomes 第一节.
        waitFor(() -> "第一节 数学;第二节 英语;".equals(rows(edit, R.id.ll_am_e)));
        assertNull(backend.row("courses", "COURSENAME", "音乐"));
        // loaded again, the day keeps the numbers the screen gave
        showDay(edit, 1, "第一节 晨间活动;第二节 语言;");
        showDay(edit, 2, "第一节 数学;第二节 英语;");
    }

    @Test
    public void theReadOnlyTimetableShowsEachDayOnce() {
        logInAs("13800000001");
        BabyCourseActivity view = start(BabyCourseActivity.class, new Intent());
        int[] days = {R.id.tv_monday, R.id.tv_tuesday, R.id.tv_wednesday, R.id.tv_thursday, R.id.tv_friday};
        int selected = view.getResources().getColor(R.color.babycourse_FF5A34);
        // The screen asks for the week's dates before the selected day's courses; a course query
        // logged after the last week-date call, plus rows on screen, means the shown day has
        // loaded.
        waitFor(() -> backend.calls.lastIndexOf("com.telnorix.parent.badaycourse.QueryBabyCourseService")
                > backend.calls.lastIndexOf("com.telnorix.parent.badaycourse.GetWeekDateService")
                && rows(view, R.id.ll_am).length() > 0);
        int today = 0;
        // Today's tab is the one drawn in the selected colour; the loop finds its index, with
        // Monday as 0.
        while (((TextView) view.findViewById(days[today])).getCurrentTextColor() != selected) {
            today++;
        }
        int am = 0;
        // Counts today's morning courses (MN "1") of class 601 in the backend and expects the same
        // number of rows; each row ends with ";", so "第一节 体育;" splits into one element.
        for (JSONObject c : backend.rows("courses", "WEEK", String.valueOf(today + 1))) {
            am += "601".equals(c.getString("CLASSID")) && "1".equals(c.getString("MN")) ? 1 : 0;
        }
        assertEquals(am, rows(view, R.id.ll_am).split(";").length);

        click(view, R.id.tv_thursday);
        waitFor(() -> "第一节 体育;".equals(rows(view, R.id.ll_am)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_am_layout).getVisibility());
        // Thursday has no afternoon courses, so the afternoon list has no children.
        assertEquals("", rows(view, R.id.ll_pm));

        // a tab tapped twice: both replies come back, and the day is shown once
        int queries = backend.calls.size();
        view.findViewById(R.id.tv_thursday).performClick();
        view.findViewById(R.id.tv_thursday).performClick();
        // Two more backend calls and a filled morning list show that both replies have arrived.
        waitFor(() -> backend.calls.size() >= queries + 2 && rows(view, R.id.ll_am).length() > 0);
        // The half-second wait lets any late reply render, so a doubled row would show up before
        // the final check.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("第一节 体育;", rows(view, R.id.ll_am));
    }

    @Test
    public void withoutTheWeekDateEditOpensNoAddScreenUntilTheRetry() {
        logInAs("13800000001");
        // Port 1 on the loopback address refuses connections, so the week-date request fails and
        // the refresh panel appears.
        WebServicesTools.URL = "http://127.0.0.1:1";
        BabyCourseEditActivity edit = start(BabyCourseEditActivity.class, new Intent());
        waitFor(() -> edit.findViewById(R.id.dialog_loading_refresh).getVisibility() == View.VISIBLE);
        click(edit, R.id.title_text_right);
        // Without the week date, the right title button starts no screen.
        assertNull(Shadows.shadowOf(edit).getNextStartedActivity());

        WebServicesTools.URL = backend.url();
        // Tapping the refresh panel retries, now that the URL points back at the backend.
        click(edit, R.id.page_progress_lay);
        waitFor(() -> rows(edit, R.id.ll_am_e).length() > 0);
        openAdd(edit, R.id.title_text_right);
    }

    @Test
    public void anEmptyDayStartsWithBlankPeriodsThatMustBeNamed() {
        BabyCourseEditActivity edit = openEdit();
        // Friday starts with a single morning course, and deleting it leaves the day empty.
        showDay(edit, 5, "第一节 手工;");
        deleteRow(edit, R.id.ll_am_e, 0);
        waitFor(() -> edit.findViewById(R.id.ll_nothing_layout_e).getVisibility() == View.VISIBLE);

        BabyCourseAddActivity add = openAdd(edit, R.id.ll_toaddcourse_e);
        // An empty day opens with one blank period in each half, shown as node text followed by an
        // empty name.
        assertEquals("第一节 ;", rows(add, R.id.ll_courseaddam));
        assertEquals("第一节 ;", rows(add, R.id.ll_courseaddpm));
        // Failed validation must send no request; the call count checks this after the three
        // refused saves.
        int calls = backend.calls.size();
        click(add, R.id.tv_common_action);
        assertEquals("请输入上午第一节课的课程名称。", ShadowToast.getTextOfLatestToast());
        // Twenty-one characters, one more than the 20 allowed.
        name(add, R.id.ll_courseaddam, 0, "一二三四五六七八九十一二三四五六七八九十一");
        click(add, R.id.tv_common_action);
        assertEquals("上午第一节课的课程名称长度不能超过20位。", ShadowToast.getTextOfLatestToast());
        name(add, R.id.ll_courseaddam, 0, "手工");
        click(add, R.id.tv_common_action);
        assertEquals("请输入下午第一节课的课程名称。", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, backend.calls.size());
        // Each refused save keeps the add screen open.
        assertTrue(!add.isFinishing());

        name(add, R.id.ll_courseaddpm, 0, "绘本");
        save(edit, add);
        waitFor(() -> "第一节 手工;".equals(rows(edit, R.id.ll_am_e)) && "第一节 绘本;".equals(rows(edit, R.id.ll_pm_e)));
        // Once the day has named courses, the empty-day panel is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.ll_nothing_layout_e).getVisibility());
    }
}
