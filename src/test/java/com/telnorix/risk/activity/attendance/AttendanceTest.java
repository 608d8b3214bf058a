/*
 * End-to-end Robolectric walks through the attendance screens. They cover a teacher taking a day
 * and then seeing it saved, the month report down to one student's calendar and absence form, the
 * principal's totals per class, and the reason dialog. Each step starts the next activity from the
 * intent the previous one launched and waits for its asynchronous load. Because each screen is
 * started on its own, a finished child's result is handed back to its caller by returnResult. The
 * static helpers at the end are shared with AttendanceRulesTest.
 */
package com.telnorix.risk.activity.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Jobs 18-20: a class's attendance by day, the month reports and the principal's totals by class. */
public class AttendanceTest extends AppTestCase {

    /** Job 18: tile → date list → a day's students: present, absent (sick leave form), remark → save. */
    @Test
    public void takingADayShowsItsTotalAndKeepsWhatWasSaved() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        // The tab first, then the tile; the tile launches the date list, whose intent is captured.
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_checkingin);
        AttendanceDateListActivity dates = start(AttendanceDateListActivity.class, waitForStarted(main));
        ListView lstDate = dates.findViewById(R.id.attendancedatelist_lstDate);
        waitFor(() -> lstDate.getAdapter() != null);
        assertEquals("2026年考勤", text(dates, R.id.attendancedatelist_tvYear));
        // Row 0 is the day being taken, still shown as not taken.
        assertEquals("12月11日", text(row(lstDate, 0), R.id.attendancedatelist_tvDate));
        assertEquals("未考勤", text(row(lstDate, 0), R.id.attendancedatelist_tvState));

        Intent dayIntent = clickItem(dates, lstDate, 0);
        AttendanceStudentsListActivity day = start(AttendanceStudentsListActivity.class, dayIntent);
        ListView students = day.findViewById(R.id.attendance_lstAttendance);
        waitFor(() -> students.getAdapter() != null);
        assertEquals("12月11日  星期五", text(day, R.id.attendance_tvTime));
        // 赵小丽's parent gave a leave for the day: shown absent, and it can't be switched to present.
        assertEquals("因事,家中有事", text(row(students, 3), R.id.attendance_tvAbsentReason));
        // Row 3 already carries a parent's leave, so its present button is disabled.
        assertFalse(row(students, 3).findViewById(R.id.attendance_btnAttendance).isEnabled());

        row(students, 0).findViewById(R.id.attendance_btnAttendance).performClick();
        // 李小红 is absent on sick leave: the form asks for the symptom, the diagnosis and the hospital.
        row(students, 1).findViewById(R.id.attendance_btnAbsent).performClick();
        Intent absentIntent = waitForStarted(day);
        AbsentActivity absent = start(AbsentActivity.class, absentIntent);
        // Waits until the form has asked the backend for any leave. Only then are its fields
        // filled.
        waitFor(() -> backend.calls.contains("com.telnorix.teacher.Attendance.SelectLeaveService"));
        assertEquals("李小红", text(absent, R.id.absent_tvName));
        absent.findViewById(R.id.absent_rbSick).performClick();
        ((EditText) absent.findViewById(R.id.absent_etSymptom)).setText("发烧");
        ((EditText) absent.findViewById(R.id.absent_etResult)).setText("感冒");
        ((EditText) absent.findViewById(R.id.absent_etHospital)).setText("市儿童医院");
        // Phone is picked among the form's handling options. The second open below finds it still
        // checked.
        absent.findViewById(R.id.absent_rbPhone).performClick();
        click(absent, R.id.titleview_btnRight);
        // 800 is the code of a saved absence form; the row then shows the category and symptom.
        returnResult(day, absentIntent, absent, 800);
        assertEquals("因病,发烧", text(row(students, 1), R.id.attendance_tvAbsentReason));

        row(students, 2).findViewById(R.id.attendance_tvmark_icon).performClick();
        Intent remarkIntent = waitForStarted(day);
        AttendanceRemarkActivity remark = start(AttendanceRemarkActivity.class, remarkIntent);
        ((EditText) remark.findViewById(R.id.et_attendanceremark_content)).setText("午睡不好");
        click(remark, R.id.title_text_right);
        // The remark screen returns 501, and the row shows the text it was given.
        returnResult(day, remarkIntent, remark, 501);
        assertEquals("午睡不好", text(row(students, 2), R.id.attendance_tvmark));

        // Saving the day finishes it with code 500, which the date list handles below.
        click(day, R.id.titleview_btnRight);
        waitFor(day::isFinishing);
        returnResult(dates, dayIntent, day, 500);
        // Two present and two absent: rows 1 and 3 are the absences set above.
        assertEquals("出勤：2  缺勤：2", text(row(lstDate, 0), R.id.attendancedatelist_tvTotal));
        assertEquals("已考勤", text(row(lstDate, 0), R.id.attendancedatelist_tvState));

        // A second open of the day shows what was saved, the sick leave's form included.
        AttendanceStudentsListActivity again = start(AttendanceStudentsListActivity.class, clickItem(dates, lstDate, 0));
        ListView saved = again.findViewById(R.id.attendance_lstAttendance);
        waitFor(() -> saved.getAdapter() != null);
        assertEquals("因病,发烧", text(row(saved, 1), R.id.attendance_tvAbsentReason));
        assertEquals("午睡不好", text(row(saved, 2), R.id.attendance_tvmark));
        // Reopening the sick row's form restores every field the first form saved.
        row(saved, 1).findViewById(R.id.attendance_btnAbsent).performClick();
        AbsentActivity form = start(AbsentActivity.class, waitForStarted(again));
        assertTrue(((RadioButton) form.findViewById(R.id.absent_rbSick)).isChecked());
        assertTrue(((RadioButton) form.findViewById(R.id.absent_rbPhone)).isChecked());
        assertEquals("市儿童医院", text(form, R.id.absent_etHospital));
        assertEquals("感冒", text(form, R.id.absent_etResult));
    }

    /** Job 19: the web page's bridge → date list → month report (next, previous) → a student's month → an absence. */
    @Test
    public void monthReportOpensAStudentsMonthAndItsAbsences() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        // Enters through the web view's script bridge instead of the tile.
        js(main.findViewById(R.id.webview), "gotoattendancereport", "GoToAttendanceReport");
        AttendanceDateListActivity dates = start(AttendanceDateListActivity.class, waitForStarted(main));
        waitFor(() -> ((ListView) dates.findViewById(R.id.attendancedatelist_lstDate)).getAdapter() != null);
        assertEquals("小一班考勤", text(dates, R.id.titleview_tvTitle));

        // The right button of the date list opens the month report.
        click(dates, R.id.titleview_btnRight);
        AttendanceMonthReportListActivity report = start(AttendanceMonthReportListActivity.class, waitForStarted(dates));
        ListView lstReport = report.findViewById(R.id.attendancemonthreport_lstReport);
        waitFor(() -> "2026年12月".equals(text(report, R.id.attendancemonthreport_tvMonth)));
        click(report, R.id.attendancemonthreport_imgNext);
        // Next from the current month rolls into the following year, with a two-digit month in the
        // label and no days present.
        waitFor(() -> "2027年01月".equals(text(report, R.id.attendancemonthreport_tvMonth)));
        assertEquals("出勤0天", text(row(lstReport, 0), R.id.attendancemonthreport_tvDays));
        click(report, R.id.attendancemonthreport_imgLast);
        waitFor(() -> "2026年12月".equals(text(report, R.id.attendancemonthreport_tvMonth)));
        click(report, R.id.attendancemonthreport_imgLast);
        waitFor(() -> "2026年11月".equals(text(report, R.id.attendancemonthreport_tvMonth)));
        assertEquals("张小明", text(row(lstReport, 0), R.id.attendancemonthreport_tvStudentName));
        // Two steps back from there, the earlier month lists the student with five days present.
        assertEquals("出勤5天", text(row(lstReport, 0), R.id.attendancemonthreport_tvDays));

        StudentAttendanceActivity month = start(StudentAttendanceActivity.class, clickItem(report, lstReport, 0));
        waitFor(() -> "张小明".equals(text(month, R.id.studentattendance_tvStudentName)));
        assertEquals("2026年11月", text(month, R.id.studentattendance_tvMonth));
        assertEquals("5", text(month, R.id.studentattendance_tvAttendance));
        assertEquals("1", text(month, R.id.studentattendance_tvAbsent));
        Map<Integer, String> days = ReflectionHelpers.getField(month.findViewById(R.id.studentattendance_calendar), "spDate");
        // spDate maps day of month to a status. Five days hold 1 and one day holds 0, matching the
        // 5 and 1 above.
        assertEquals("{23=1, 24=1, 25=0, 26=1, 27=1, 30=1}", new TreeMap<Integer, String>(days).toString());
        ListView absences = month.findViewById(R.id.studentattendance_lvAbsent);
        // Two entries against one absent day. The second one is checked for its remark line.
        assertEquals(2, absences.getAdapter().getCount());
        assertEquals("因病,发烧", text(row(absences, 0), R.id.studentattendance_tvReason));
        assertEquals("备注：精神不好", text(row(absences, 1), R.id.studentattendance_tvmark));

        // The absence's form, read only.
        AbsentActivity absent = start(AbsentActivity.class, clickItem(month, absences, 0));
        assertEquals("缺勤信息", text(absent, R.id.titleview_tvTitle));
        assertEquals("2026-11-25", text(absent, R.id.absent_tvDate));
        RadioButton sick = absent.findViewById(R.id.absent_rbSick);
        assertTrue(sick.isChecked());
        assertFalse(sick.isEnabled());
        assertEquals("市儿童医院", text(absent, R.id.absent_etHospital));
        assertEquals(View.INVISIBLE, absent.findViewById(R.id.titleview_btnRight).getVisibility());

        click(month, R.id.studentattendance_imgNext);
        waitFor(() -> "2026年12月".equals(text(month, R.id.studentattendance_tvMonth)));
        Calendar shown = ReflectionHelpers.getField(month.findViewById(R.id.studentattendance_calendar), "month");
        // Next moves both the label and the calendar's private month field, so the grid follows
        // the label.
        assertEquals(Calendar.DECEMBER, shown.get(Calendar.MONTH));
    }

    /** Job 20: the principal's home page → totals per class for a day, previous and next day → a class's date list. */
    @Test
    public void principalSeesTheDaysTotalsPerClass() throws Exception {
        logInAs("13800000002");
        MainActivity main = start(MainActivity.class, new Intent());
        js(main.findViewById(R.id.webview), "gotoattendancereport", "GoToAttendanceReport");
        ClassAttendanceActivity classes = start(ClassAttendanceActivity.class, waitForStarted(main));
        ExpandableListView elv = classes.findViewById(R.id.elvClassAttendance);
        waitFor(() -> "2026年12月11日".equals(text(classes, R.id.classattendance_tvDate)));

        click(classes, R.id.classattendance_imgLast);
        waitFor(() -> "2026年12月10日".equals(text(classes, R.id.classattendance_tvDate)));
        // The total is the sum over classes: 5 present, 1 absent, and 5 of 6 gives 83 after the
        // fraction is dropped.
        assertEquals("出勤5人  缺勤1人    出勤率：83%", text(classes, R.id.classattendance_tvTotal));
        ExpandableListAdapter groups = elv.getExpandableListAdapter();
        // Classes are grouped by class type, giving two groups here.
        assertEquals(2, groups.getGroupCount());
        assertEquals("小班", text(groups.getGroupView(0, true, null, elv), R.id.elvclassattendance_tvClassTypeName));
        assertEquals("中班", text(groups.getGroupView(1, true, null, elv), R.id.elvclassattendance_tvClassTypeName));
        View small1 = groups.getChildView(0, 0, false, null, elv);
        assertEquals("小一班", text(small1, R.id.elvclassattendance_tvClassName));
        assertEquals("出勤3人  缺勤1人", text(small1, R.id.elvclassattendance_tvAttendance));
        // A class's own rate: 3 of 4 present gives 75%.
        assertEquals("出勤率：75%", text(small1, R.id.elvclassattendance_tvRatio));
        // The second class of the group has no records for the day, so its attendance field shows
        // the no-record message.
        assertEquals("当日无考勤记录", text(groups.getChildView(0, 1, false, null, elv), R.id.elvclassattendance_tvAttendance));

        click(classes, R.id.classattendance_imgNext);
        waitFor(() -> "2026年12月11日".equals(text(classes, R.id.classattendance_tvDate)));
        // Item 1 is the first class of the first group. It opens that class's date list, titled
        // with the class name.
        elv.performItemClick(null, 1, 0);
        AttendanceDateListActivity dates = start(AttendanceDateListActivity.class, waitForStarted(classes));
        ListView lstDate = dates.findViewById(R.id.attendancedatelist_lstDate);
        waitFor(() -> lstDate.getAdapter() != null);
        assertEquals("小一班考勤", text(dates, R.id.titleview_tvTitle));
        assertEquals("12月10日", text(row(lstDate, 1), R.id.attendancedatelist_tvDate));
        // The earlier day's row in the class's date list carries the same 3 and 1 as its line in
        // the totals.
        assertEquals("出勤：3  缺勤：1", text(row(lstDate, 1), R.id.attendancedatelist_tvTotal));
    }

    /** Job 20: AbsentReasonDialog (built by nothing): a reason of absent_reason and the details go to its listener. */
    @Test
    public void absentReasonDialogHandsTheReasonAndItsDetailsOn() {
        logInAs("13800000001");
        Activity activity = start(AttendanceDateListActivity.class, new Intent());
        List<String> given = new ArrayList<String>();
        // Nothing in the app builds this dialog; it is built here with a listener and a preset
        // "category,detail" string. The string is split at the comma into the spinner's selection
        // and the details field.
        AbsentReasonDialog dialog = new AbsentReasonDialog(activity, given::add, "事假,走亲戚");
        dialog.show();
        Spinner spinner = dialog.findViewById(R.id.absent_spReason);
        EditText details = dialog.findViewById(R.id.absent_etReason);
        assertEquals("事假", spinner.getSelectedItem().toString());
        assertEquals("走亲戚", details.getText().toString());

        // A detail with a character the request can't carry is refused.
        spinner.setSelection(0);
        // Selection 0 is the sick category, as the last assertion shows.
        details.setText("发\"烧");
        // A double quote in the details is refused with a toast. The listener gets nothing, and
        // the dialog stays open.
        dialog.findViewById(R.id.absent_btnOK).performClick();
        assertEquals("详细原因包含非法字符双引号，请您重新输入。", ShadowToast.getTextOfLatestToast());
        assertTrue(given.isEmpty());
        assertTrue(dialog.isShowing());

        // The spaces around the detail are trimmed. The listener then gets one string, the
        // category and the detail joined by a comma.
        details.setText(" 发烧 ");
        dialog.findViewById(R.id.absent_btnOK).performClick();
        assertEquals("[病假,发烧]", given.toString());
        assertFalse(dialog.isShowing());
    }

    // ---- helpers ----

    static String text(Activity a, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass such as EditText.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row a list shows at the position, bound now. */
    static View row(ListView list, int position) {
        // Binds a fresh view through the adapter instead of taking the on-screen child. Rows
        // outside the visible area work, and the view shows the adapter's data as it is now.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a list's row and returns the intent it starts. */
    static Intent clickItem(Activity a, ListView list, int position) {
        // Passes the position as the id as well, then returns the intent the tap started.
        list.performItemClick(row(list, position), position, position);
        return waitForStarted(a);
    }

    /** Hands what the finished child set as its result back to the activity that started it. */
    static void returnResult(Activity caller, Intent request, Activity child, int expectedCode) {
        ShadowActivity shadow = Shadows.shadowOf(child);
        // The child must have finished and set the expected code. Its code and intent then go to
        // the caller against the original request intent.
        assertTrue(child.isFinishing());
        assertEquals(expectedCode, shadow.getResultCode());
        Shadows.shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }
}
