/*
 * Robolectric tests that push the attendance screens through their edge rules: the absence form's
 * required fields, a parent's leave that can be read but not changed, the principal's read-only
 * day, an organisation with no classes, network failures, taps made before a load answers, screens
 * recreated while a child is open, and rows that lack a leave-reason field. Each test logs in with
 * a fixture phone number and starts the screens through the AppTestCase helpers. It waits for
 * their asynchronous loads, then asserts on views, toasts or the JSON a screen hands back. The
 * row, text and returnResult helpers come from AttendanceTest.
 */
package com.telnorix.risk.activity.attendance;

import static com.telnorix.risk.activity.attendance.AttendanceTest.clickItem;
import static com.telnorix.risk.activity.attendance.AttendanceTest.returnResult;
import static com.telnorix.risk.activity.attendance.AttendanceTest.row;
import static com.telnorix.risk.activity.attendance.AttendanceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.webservices.WebServicesTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backend.ShellServices;

/** The rules the attendance jobs rest on: the absence form's checks, whose leave can be changed, failures. */
public class AttendanceRulesTest extends AppTestCase {

    /**
     * Starts the day screen for class 601 with the given date and weekday extras. It returns only
     * after the student list has an adapter, so callers can index rows at once.
     */
    static AttendanceStudentsListActivity openDay(String date, String week) {
        Intent intent = new Intent();
        intent.putExtra("date", date);
        intent.putExtra("week", week);
        intent.putExtra("classid", "601");
        AttendanceStudentsListActivity day = start(AttendanceStudentsListActivity.class, intent);
        ListView students = day.findViewById(R.id.attendance_lstAttendance);
        // row() calls getAdapter().getView, which would throw on a null adapter, so rows can't be
        // read before the load sets it.
        waitFor(() -> students.getAdapter() != null);
        return day;
    }

    /**
     * Taps save on a form that is not yet complete and checks that the form refuses. The latest
     * toast must be the expected validation message, and the form must still be open for the next
     * field.
     */
    static void done(AbsentActivity absent, String toast) {
        absent.findViewById(R.id.titleview_btnRight).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // This is what tells a refusal apart from a save, since a save that passes finishes the
        // form.
        assertFalse(absent.isFinishing());
    }

    @Test
    public void sickLeaveNeedsItsDetailsAndACancelledAbsenceIsPresentAgain() throws Exception {
        logInAs("13800000001");
        AttendanceStudentsListActivity day = openDay("2026-12-11", "星期五");
        ListView students = day.findViewById(R.id.attendance_lstAttendance);
        // waitForStarted returns the intent the tap launched. That same intent is passed to
        // returnResult later as the request.
        row(students, 0).findViewById(R.id.attendance_btnAbsent).performClick();
        Intent absentIntent = waitForStarted(day);
        AbsentActivity absent = start(AbsentActivity.class, absentIntent);
        // Choosing sick leave makes three fields required, checked one at a time. Each done call
        // below fills one more field and expects the message for the next.
        absent.findViewById(R.id.absent_rbSick).performClick();
        done(absent, "请输入主要症状。");
        ((EditText) absent.findViewById(R.id.absent_etSymptom)).setText("发烧");
        done(absent, "请输入诊断结果。");
        ((EditText) absent.findViewById(R.id.absent_etResult)).setText("感冒");
        done(absent, "请输入就诊医院。");
        // Not seen by a doctor: no diagnosis yet, no hospital, sent home.
        absent.findViewById(R.id.absent_rbIsDoctorNo).performClick();
        // Answering "no doctor" fills the diagnosis with a fixed placeholder, hides the hospital
        // row and checks the home option. The form then passes without a hospital.
        assertEquals("待诊", text(absent, R.id.absent_etResult));
        assertEquals(View.GONE, absent.findViewById(R.id.absent_llHospital).getVisibility());
        assertTrue(((RadioButton) absent.findViewById(R.id.absent_rbHome)).isChecked());
        // Every required field is now set, so this tap saves and finishes. The form leaves a
        // result intent whose info extra holds the absence as JSON.
        absent.findViewById(R.id.titleview_btnRight).performClick();
        JSONObject info = JSONObject.parseObject(Shadows.shadowOf(absent).getResultIntent().getStringExtra("info"));
        // REASON joins the category label and the symptom with a comma. The coded fields match the
        // choices above: LREASON 1 with sick, ISDOCTOR 0 with no doctor, DEALMETHOD 0 with home.
        // CREATOR is the logged-in phone.
        assertEquals("因病,发烧", info.getString("REASON"));
        assertEquals("1", info.getString("LREASON"));
        assertEquals("0", info.getString("ISDOCTOR"));
        assertEquals("0", info.getString("DEALMETHOD"));
        assertEquals("13800000001", info.getString("CREATOR"));
        // 800 is the code a saved form returns; returnResult asserts it before passing the intent
        // to the day.
        returnResult(day, absentIntent, absent, 800);

        // Absent, then the form left without saving: the student is present again.
        row(students, 2).findViewById(R.id.attendance_btnAbsent).performClick();
        Intent cancelIntent = waitForStarted(day);
        AbsentActivity cancelled = start(AbsentActivity.class, cancelIntent);
        // The left button leaves without saving, and the form finishes with code 700.
        cancelled.findViewById(R.id.titleview_btnLeft).performClick();
        returnResult(day, cancelIntent, cancelled, 700);
        // Handling 700 puts the row's ISATTENDANCE back to 1 and blanks its reason. A cancelled
        // form therefore leaves the student present, not half-marked absent.
        assertEquals("1", ((org.json.JSONObject) students.getAdapter().getItem(2)).getString("ISATTENDANCE"));
        assertEquals("", text(row(students, 2), R.id.attendance_tvAbsentReason));
    }

    @Test
    public void aLeaveGivenByAParentCanBeReadButNotChanged() throws Exception {
        logInAs("13800000001");
        AttendanceStudentsListActivity day = openDay("2026-12-11", "星期五");
        ListView students = day.findViewById(R.id.attendance_lstAttendance);
        // Row 3 carries a leave given by a parent, so its present button is disabled before any
        // tap.
        assertFalse(row(students, 3).findViewById(R.id.attendance_btnAttendance).isEnabled());
        row(students, 3).findViewById(R.id.attendance_btnAbsent).performClick();
        Intent absentIntent = waitForStarted(day);
        AbsentActivity absent = start(AbsentActivity.class, absentIntent);
        RadioButton thing = absent.findViewById(R.id.absent_rbThing);
        // The form opens read-only: the leave's category is checked but disabled, and its detail
        // sits in the locked symptom field. The save button is hidden, so leaving is the only way
        // out.
        assertTrue(thing.isChecked());
        assertFalse(thing.isEnabled());
        assertFalse(absent.findViewById(R.id.absent_etSymptom).isEnabled());
        assertEquals("家中有事", text(absent, R.id.absent_etSymptom));
        assertEquals(View.INVISIBLE, absent.findViewById(R.id.titleview_btnRight).getVisibility());
        absent.findViewById(R.id.titleview_btnLeft).performClick();
        returnResult(day, absentIntent, absent, 700);
        // Unlike row 2 in the test above, a cancel here does not reset the row. It stays absent
        // and keeps the parent's reason.
        assertEquals("0", ((org.json.JSONObject) students.getAdapter().getItem(3)).getString("ISATTENDANCE"));
        assertEquals("因事,家中有事", text(row(students, 3), R.id.attendance_tvAbsentReason));
    }

    @Test
    public void thePrincipalReadsADayWithoutChangingIt() {
        logInAs("13800000002");
        AttendanceStudentsListActivity day = openDay("2026-12-10", "星期四");
        ListView students = day.findViewById(R.id.attendance_lstAttendance);
        // For the principal, the save button is hidden and row 0's buttons are disabled. The
        // recorded reasons still show.
        assertEquals(View.INVISIBLE, day.findViewById(R.id.titleview_btnRight).getVisibility());
        assertEquals("因病,咳嗽", text(row(students, 2), R.id.attendance_tvAbsentReason));
        assertFalse(row(students, 0).findViewById(R.id.attendance_btnAttendance).isEnabled());
        assertFalse(row(students, 0).findViewById(R.id.attendance_btnAbsent).isEnabled());
    }

    @Test
    public void aSchoolWithoutClassesHasATotalAndNoGroups() {
        logInAs("13800000002");
        // A kindergarten just opened: its principal, no classes yet.
        JSONObject principal = (JSONObject) backend.row("users", "phone", "13800000002").clone();
        principal.put("orgid", "599");
        new UserInfo(RuntimeEnvironment.getApplication()).saveUserInfo(ShellServices.userRecord(backend, principal));
        ClassAttendanceActivity classes = start(ClassAttendanceActivity.class, new Intent());
        // With no classes, the total line shows the no-record message instead of counts and a
        // rate. The expandable list has zero groups, not one empty group.
        waitFor(() -> "当日无考勤记录".equals(text(classes, R.id.classattendance_tvTotal)));
        assertEquals(0, ((ExpandableListView) classes.findViewById(R.id.elvClassAttendance)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void failuresShowTheErrorPanelAndSaveWaitsForTheList() throws Exception {
        logInAs("13800000001");
        // WebServicesTools.URL is a static seen by every later test. It is saved here so the
        // finally block can put it back whatever fails.
        String url = WebServicesTools.URL;
        // A socket bound to a free port accepts the connection but never answers, so requests to
        // it hang rather than fail.
        try (ServerSocket silent = new ServerSocket(0)) {
            // No answer yet: the list isn't there, so there is nothing to save.
            WebServicesTools.URL = "http://127.0.0.1:" + silent.getLocalPort();
            Intent intent = new Intent();
            intent.putExtra("date", "2026-12-09");
            intent.putExtra("week", "星期三");
            AttendanceStudentsListActivity loading = start(AttendanceStudentsListActivity.class, intent);
            // While the list is still loading, the save button is not shown, so nothing can be
            // saved yet.
            assertNotEquals(View.VISIBLE, loading.findViewById(R.id.titleview_btnRight).getVisibility());

            // The server can't be reached: the date list shows its error panel; a tap there loads again.
            WebServicesTools.URL = "http://127.0.0.1:1";
            AttendanceDateListActivity dates = start(AttendanceDateListActivity.class, new Intent());
            // On failure, the error panel is shown and the content is hidden. The URL is restored
            // before the tap so the reload succeeds and the content comes back.
            waitFor(() -> dates.findViewById(R.id.llNetError).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, dates.findViewById(R.id.llContent).getVisibility());
            WebServicesTools.URL = url;
            dates.findViewById(R.id.llNetError).performClick();
            waitFor(() -> dates.findViewById(R.id.llContent).getVisibility() == View.VISIBLE);

            // A save that doesn't get through says so and keeps the day open.
            AttendanceStudentsListActivity day = openDay("2026-12-09", "星期三");
            WebServicesTools.URL = "http://127.0.0.1:1";
            day.findViewById(R.id.titleview_btnRight).performClick();
            // A failed save shows this error toast and keeps the day open with its unsaved marks.
            waitFor(() -> "保存考勤失败，请联系管理员。".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(day.isFinishing());
        } finally {
            WebServicesTools.URL = url;
        }
    }

    @Test
    public void tapsBeforeTheAnswerActOnWhatTheScreenShows() {
        logInAs("13800000001");
        Intent intent = new Intent();
        intent.putExtra("studentid", "6011");
        intent.putExtra("month", "2026-10");
        // The month extra sets the month shown first. The student's name appearing is the sign
        // that its load has answered.
        StudentAttendanceActivity month = start(StudentAttendanceActivity.class, intent);
        waitFor(() -> "张小明".equals(text(month, R.id.studentattendance_tvStudentName)));
        // Two taps on the next month's arrow: two months on, each one's days on its own calendar.
        month.findViewById(R.id.studentattendance_imgNext).performClick();
        month.findViewById(R.id.studentattendance_imgNext).performClick();
        waitFor(() -> "2026年12月".equals(text(month, R.id.studentattendance_tvMonth)));
        View calendar = month.findViewById(R.id.studentattendance_calendar);
        assertEquals(Calendar.DECEMBER, ReflectionHelpers.<Calendar>getField(calendar, "month").get(Calendar.MONTH));
        Map<Integer, String> days = ReflectionHelpers.getField(calendar, "spDate");
        // spDate's keys are the days that have a record. Copying into a TreeMap sorts them, so the
        // string compare does not depend on the map's order.
        assertEquals("[1, 2, 3, 4, 7, 8, 9, 10]", new TreeMap<Integer, String>(days).keySet().toString());

        // The principal steps to the day before, closes the loading dialog and taps a class still shown.
        logInAs("13800000002");
        ClassAttendanceActivity classes = start(ClassAttendanceActivity.class, new Intent());
        waitFor(() -> "2026年12月11日".equals(text(classes, R.id.classattendance_tvDate)));
        classes.findViewById(R.id.classattendance_imgLast).performClick();
        // Stepping back a day starts a load with a loading dialog. Cancelling it leaves the
        // classes already on screen.
        ShadowDialog.getLatestDialog().cancel();
        ((ExpandableListView) classes.findViewById(R.id.elvClassAttendance)).performItemClick(null, 1, 0);
        // Flat position 1 is the first class of the first group, as in AttendanceTest. The intent
        // must carry that class's id, 601, from what the screen shows.
        assertEquals("601", waitForStarted(classes).getStringExtra("classid"));
    }

    @Test
    public void screensRecreatedUnderAChildTakeItsResult() {
        logInAs("13800000001");
        // Controllers are used instead of start so these screens can be recreated, as a rotation
        // would.
        ActivityController<AttendanceDateListActivity> datesScreen =
                Robolectric.buildActivity(AttendanceDateListActivity.class, new Intent()).setup();
        ListView lstDate = datesScreen.get().findViewById(R.id.attendancedatelist_lstDate);
        waitFor(() -> lstDate.getAdapter() != null);
        Intent dayIntent = clickItem(datesScreen.get(), lstDate, 0);
        ActivityController<AttendanceStudentsListActivity> dayScreen =
                Robolectric.buildActivity(AttendanceStudentsListActivity.class, dayIntent).setup();
        ListView students = dayScreen.get().findViewById(R.id.attendance_lstAttendance);
        waitFor(() -> students.getAdapter() != null);
        row(students, 1).findViewById(R.id.attendance_btnAbsent).performClick();
        AbsentActivity absent = start(AbsentActivity.class, waitForStarted(dayScreen.get()));
        absent.findViewById(R.id.titleview_btnRight).performClick();

        // Turned while the form is open: the day is made again and its list is still loading.
        List<Runnable> loads = new ArrayList<Runnable>();
        // Recreating starts the day's load as an AsyncTask. Routing the executor into this list
        // holds those tasks back, so the result below reaches a screen whose list has not loaded.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        dayScreen.recreate();
        // Delivers the form's result, request code 600 and save code 800, to the new instance
        // before its data exists.
        Shadows.shadowOf(dayScreen.get()).callOnActivityResult(600, 800, Shadows.shadowOf(absent).getResultIntent());
        // Puts the normal executor back, then runs the held loads so the new list can arrive.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.forEach(Runnable::run);
        ListView again = dayScreen.get().findViewById(R.id.attendance_lstAttendance);
        waitFor(() -> again.getAdapter() != null);

        // The day is saved, and the date list turned meanwhile: the reload shows the day as taken.
        dayScreen.get().findViewById(R.id.titleview_btnRight).performClick();
        // The save finishes the day, and its result intent is read below.
        waitFor(dayScreen.get()::isFinishing);
        loads.clear();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        datesScreen.recreate();
        // 500 is both the request code the date list uses for a day and the code a saved day
        // returns, as in AttendanceTest.
        Shadows.shadowOf(datesScreen.get()).callOnActivityResult(500, 500, Shadows.shadowOf(dayScreen.get()).getResultIntent());
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.forEach(Runnable::run);
        ListView reloaded = datesScreen.get().findViewById(R.id.attendancedatelist_lstDate);
        waitFor(() -> reloaded.getAdapter() != null);
        // The held load ran after the result reached the recreated list, and row 0 shows the day
        // as taken.
        assertEquals("已考勤", text(row(reloaded, 0), R.id.attendancedatelist_tvState));
    }

    @Test
    public void aRowWithoutALeaveReasonStillFetchesTheLeaveAndCancels() throws Exception {
        logInAs("13800000001");
        AttendanceStudentsListActivity day = openDay("2026-12-11", "星期五");
        ListView students = day.findViewById(R.id.attendance_lstAttendance);
        // Rows as a server sends them that leaves an empty leave reason out.
        ((org.json.JSONObject) students.getAdapter().getItem(0)).remove("LREASON");
        ((org.json.JSONObject) students.getAdapter().getItem(3)).remove("LREASON");
        // 赵小丽's form is filled from the leave her parent gave.
        row(students, 3).findViewById(R.id.attendance_btnAbsent).performClick();
        AbsentActivity leave = start(AbsentActivity.class, waitForStarted(day));
        // The form still fetches the parent's leave and fills the detail and category, though the
        // row lacks the field.
        waitFor(() -> "家中有事".equals(text(leave, R.id.absent_etSymptom)));
        assertTrue(((RadioButton) leave.findViewById(R.id.absent_rbThing)).isChecked());

        // 张小明's form, left without saving: he is present again.
        row(students, 0).findViewById(R.id.attendance_btnAbsent).performClick();
        Intent absentIntent = waitForStarted(day);
        AbsentActivity cancelled = start(AbsentActivity.class, absentIntent);
        cancelled.findViewById(R.id.titleview_btnLeft).performClick();
        returnResult(day, absentIntent, cancelled, 700);
        // Without LREASON, the cancel still returns row 0 to present.
        assertEquals("1", ((org.json.JSONObject) students.getAdapter().getItem(0)).getString("ISATTENDANCE"));
    }

    @Test
    public void withoutAClassTheMonthReportLeavesNoLoadingDialogUp() {
        logInAs("13800000002");
        AttendanceMonthReportListActivity report = start(AttendanceMonthReportListActivity.class, new Intent());
        // The month report has no class, so opening it shows no dialog at all.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        click(report, R.id.attendancemonthreport_imgNext);
        // getLatestDialog would be null if no dialog had been made. So the tap did create one, and
        // it must already be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
