package com.telnorix.risk.activity.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.hiddendanger.HiddenRectifiedActivity;
import com.telnorix.risk.activity.hiddendanger.NewDangerActivity;
import com.telnorix.risk.activity.securitycheck.SecurityCheckMainAcitivty;
import com.telnorix.risk.activity.securitycheck.SecurityCheckedDangerListActivity;
import com.telnorix.risk.activity.securitycheck.SecurityCheckedListActivity;
import com.telnorix.risk.activity.securitycheck.SecurityCheckedProjectListActivity;
import com.telnorix.risk.activity.securitycheck.SecurityProjectCheckActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Job 24: the day's safety check of an area, then the checked areas by day down to their hazards. */
public class SecurityCheckTest extends SafetyTestCase {

    @Test
    public void checkAnAreaRecordAProblemThenBrowseTheCheckedDays() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_safecheck);
        SecurityCheckMainAcitivty areas = start(SecurityCheckMainAcitivty.class, waitForStarted(main));
        ListView areaList = areas.findViewById(R.id.lv_security_main_classlist);
        waitFor(() -> areaList.getAdapter() != null);
        // The date title shows today, built the same way by day(0, ...).
        assertEquals(day(0, "yyyy年MM月dd日"), text(areas, R.id.tv_security_main_date));
        // The area row is picked by its name label, and its intent must carry areaid A2.
        tap(areaList, row -> text(row, R.id.tv_security_main_listitem_areaname).equals("教室"));
        Intent projectIntent = waitForStarted(areas);
        assertEquals("A2", projectIntent.getStringExtra("areaid"));

        // mark the sockets normal and the windows a problem, which opens the hazard form for that check
        SecurityProjectCheckActivity projects = start(SecurityProjectCheckActivity.class, projectIntent);
        ListView projectList = projects.findViewById(R.id.lv_security_areacheck_list);
        waitFor(() -> projectList.getAdapter() != null && projectList.getChildCount() == 2);
        // Row 0 is marked normal, which starts nothing. Row 1 marked a problem starts the hazard
        // form.
        projectList.getChildAt(0).findViewById(R.id.rb_security_projectcheck_item_yes).performClick();
        View problemRow = projectList.getChildAt(1);
        problemRow.findViewById(R.id.rb_security_projectcheck_item_problem).performClick();
        // The form's crid extra names a check result row that the backend already holds, tied to
        // project P4.
        Intent dangerIntent = waitForStarted(projects);
        JSONObject check = backend.row("checkresults", "resultid", dangerIntent.getStringExtra("crid"));
        assertEquals("P4", check.getString("projectid"));
        NewDangerActivity danger = start(NewDangerActivity.class, dangerIntent);
        type(danger, R.id.et_newtopic_content, "窗户锁扣损坏");
        // Submitting finishes the form. The new hazard row points back to that check result by
        // crid and carries the project's name.
        click(danger, R.id.title_right);
        waitFor(danger::isFinishing);
        JSONObject hazard = backend.row("hdangers", "HCONTENT", "窗户锁扣损坏");
        assertEquals(check.getString("resultid"), hazard.getString("crid"));
        assertEquals("门窗", hazard.getString("PRONAME"));
        // Handing the form's result back locks that row's problem button.
        Shadows.shadowOf(projects).receiveResult(dangerIntent, Shadows.shadowOf(danger).getResultCode(),
                Shadows.shadowOf(danger).getResultIntent());
        assertFalse(problemRow.findViewById(R.id.rb_security_projectcheck_item_problem).isEnabled());

        // back asks before saving; saving ends the area's check for today
        projects.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        projects.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(projects.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要保存所有的检查项目信息吗？", Shadows.shadowOf(ask).getMessage().toString());
        // On this dialog the negative button is the one that saves, finishing the screen with a
        // toast.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(projects::isFinishing);
        assertEquals("保存成功。", ShadowToast.getTextOfLatestToast());
        // Result code 100 is passed to the area list, which then drops the area just checked,
        // leaving 1 row.
        Shadows.shadowOf(areas).receiveResult(projectIntent, 100, Shadows.shadowOf(projects).getResultIntent());
        waitFor(() -> areaList.getAdapter().getCount() == 1);

        // checked: today's areas, the day before, then a day picked from the calendar
        click(areas, R.id.title_text_right);
        // The checked list for today has the one area, and its situation label shows the problem.
        SecurityCheckedListActivity checked = start(SecurityCheckedListActivity.class, waitForStarted(areas));
        ListView checkedList = checked.findViewById(R.id.lv_security_checked_areaituation_list);
        TextView dateTitle = checked.findViewById(R.id.tv_security_checked_datetitle);
        waitFor(() -> checkedList.getAdapter() != null && checkedList.getAdapter().getCount() == 1);
        assertEquals("有问题", text(checkedList.getAdapter().getView(0, null, checkedList), R.id.tv_security_checked_item_situation));
        // The previous-day arrow moves the title back one day, as day(-1, ...) computes. The
        // next-day arrow is enabled because a later day now exists.
        click(checked, R.id.iv_security_checked_lastdate);
        waitFor(() -> day(-1, "yyyy年MM月dd日").equals(dateTitle.getText().toString()));
        assertTrue(checked.findViewById(R.id.iv_security_checked_nextdate).isEnabled());
        dateTitle.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2026, 11, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2026年12月10日".equals(dateTitle.getText().toString()) && checkedList.getAdapter().getCount() == 1
                && "大门".equals(text(checkedList.getAdapter().getView(0, null, checkedList), R.id.tv_security_checked_item_name)));
        // The single checked area is tapped. Its intent carries the day as yyyy-MM-dd, not in the
        // title's format.
        tap(checkedList, row -> true);
        Intent projectsIntent = waitForStarted(checked);
        assertEquals("2026-12-10", projectsIntent.getStringExtra("date"));

        // the day's projects; a normal one opens nothing, a problem one lists its hazards
        SecurityCheckedProjectListActivity checkedProjects = start(SecurityCheckedProjectListActivity.class, projectsIntent);
        ListView checkedProjectList = checkedProjects.findViewById(R.id.lv_security_checked_project_list);
        waitFor(() -> checkedProjectList.getAdapter() != null && checkedProjectList.getAdapter().getCount() == 2);
        // Tapping the normal row starts nothing, so the next started intent must come from the
        // problem row, which is project P2.
        tap(checkedProjectList, row -> text(row, R.id.tv_security_checked_item_situation).equals("正常"));
        tap(checkedProjectList, row -> text(row, R.id.tv_security_checked_item_situation).equals("有问题"));
        Intent dangersIntent = waitForStarted(checkedProjects);
        assertEquals("P2", dangersIntent.getStringExtra("projectid"));
        SecurityCheckedDangerListActivity dangers = start(SecurityCheckedDangerListActivity.class, dangersIntent);
        ListView dangerList = dangers.findViewById(R.id.lv_security_checked_project_list);
        waitFor(() -> dangerList.getAdapter() != null && dangerList.getAdapter().getCount() == 1);
        // The one hazard opens the detail screen for h09, which must start without failing.
        tap(dangerList, row -> true);
        Intent detail = waitForStarted(dangers);
        assertEquals("h09", detail.getStringExtra("hid"));
        start(HiddenRectifiedActivity.class, detail);
    }

    @Test
    public void marksOnRowsScrolledAwayStayAndAreSaved() {
        logInAs("13800000001");
        // Adds 12 projects, Q1 to Q12, to area A1 after its two existing ones. That makes 14 rows,
        // at positions 0 to 13, with Q1 at row 2 and Q12 at row 13.
        for (int i = 1; i <= 12; i++) {
            JSONObject project = new JSONObject();
            project.put("PROJECTID", "Q" + i);
            project.put("PROJECTNAME", "项目" + i);
            project.put("AREAID", "A1");
            backend.table("checkprojects").add(project);
        }
        // that day the gate's first project is normal and its second a problem (locked)
        SecurityProjectCheckActivity projects = start(SecurityProjectCheckActivity.class, new Intent()
                .putExtra("areaid", "A1").putExtra("areaname", "大门").putExtra("date", "2026-12-10"));
        ListView list = projects.findViewById(R.id.lv_security_areacheck_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Row 1 is that day's problem project and is locked. Row 2, Q1, is then marked normal.
        assertFalse(list.getChildAt(1).findViewById(R.id.rb_security_projectcheck_item_yes).isEnabled());
        list.getChildAt(2).findViewById(R.id.rb_security_projectcheck_item_yes).performClick();

        // at the end the rows reuse the views scrolled away, the locked one's too
        scroll(list, 13);
        assertTrue(list.getFirstVisiblePosition() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(list.getChildAt(i).findViewById(R.id.rb_security_projectcheck_item_yes).isEnabled());
        }
        // The last visible row is Q12, and it is marked normal.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.rb_security_projectcheck_item_yes).performClick();
        // After scrolling back, row 2 is still checked, so marks are kept per position and not per
        // view.
        scroll(list, 0);
        assertTrue(((RadioButton) list.getChildAt(2).findViewById(R.id.rb_security_projectcheck_item_yes)).isChecked());
        // Finishing saves every mark. Q1 and Q12 get result "1", while P2 keeps "2" from its
        // problem.
        click(projects, R.id.btn_security_classcheck_finish);
        waitFor(projects::isFinishing);
        assertEquals("1", backend.row("checkresults", "projectid", "Q1").getString("result"));
        assertEquals("1", backend.row("checkresults", "projectid", "Q12").getString("result"));
        assertEquals("2", backend.row("checkresults", "projectid", "P2").getString("result"));
    }

    /** Scrolls the list a row at a time, as a finger would, until the row is on screen. */
    static void scroll(ListView list, int position) {
        for (int n = 0; n < 30 && (list.getFirstVisiblePosition() > position || list.getLastVisiblePosition() < position); n++) {
            int row = list.getChildAt(0).getHeight();
            list.scrollListBy(list.getFirstVisiblePosition() > position ? -row : row);
            waitFor(() -> true);
        }
    }

    /**
     * Today moved by offset days in the default time zone, formatted with the pattern. For
     * example, offset -1 gives yesterday, which the checked screen shows after its previous-day
     * arrow.
     */
    static String day(int offset, String format) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(format).format(c.getTime());
    }
}
