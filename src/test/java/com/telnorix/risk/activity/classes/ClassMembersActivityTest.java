/*
 * Tests the class-members screen under Robolectric against the test backend, reached either from
 * the main tile grid or through the push receiver with a notification of type 11. list, row and
 * tapParent find a student's item in a list adapter, scroll it on screen and open the parent
 * dialog, whose buttons tapInDialog presses. addApply writes a pending join request straight into
 * the backend's tables before the screen opens. The tests check muting, calling, attendance
 * reminders and deleting from that dialog, agreeing to and refusing requests one at a time or all
 * at once, and the error panel or toast shown when the server cannot be reached.
 */
package com.telnorix.risk.activity.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.massage.MyReceiver;
import com.telnorix.risk.model.ClassMembersModel;
import com.telnorix.risk.webservices.WebServicesTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class ClassMembersActivityTest extends AppTestCase {

    /** Opens the class members from the tile grid and waits for the students. */
    static ClassMembersActivity openFromTile() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_classmember);
        Intent next = waitForStarted(main);
        assertEquals(ClassMembersActivity.class.getName(), next.getComponent().getClassName());
        ClassMembersActivity members = start(ClassMembersActivity.class, next);
        // The list gets its adapter only once the students have loaded, so a non-null adapter
        // marks the end of the load.
        waitFor(() -> list(members, R.id.classmembers_lv_children).getAdapter() != null);
        return members;
    }

    /** Opens the class members as a push of type 11 does (the receiver's notification opened). */
    static ClassMembersActivity openFromPush() {
        logInAs("13800000001");
        // The receiver is called directly with an opened-notification broadcast whose extras JSON
        // carries type 11.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.putExtra(JPushInterface.EXTRA_MSG_ID, "9");
        opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"11\"}");
        new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
        // The receiver starts the activity from the application context, so the started intent is
        // read from the application's shadow and not an activity's.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClassMembersActivity.class.getName(), next.getComponent().getClassName());
        return start(ClassMembersActivity.class, next);
    }

    static ListView list(ClassMembersActivity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** The shown row of the list's item whose student name is given. */
    static View row(ListView lv, String studentName) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Matches on adapter items rather than views, because a ListView has children only for
            // the rows on screen.
            if (studentName.equals(((ClassMembersModel) lv.getAdapter().getItem(i)).studentName)) {
                // setSelection scrolls the item into view and the empty wait lets layout run. The
                // child index is then the position minus the first visible position: item 9 with 4
                // first visible is child 5.
                lv.setSelection(i);
                waitFor(() -> true);
                return lv.getChildAt(i - lv.getFirstVisiblePosition());
            }
        }
        // null means no item has that name, which tests use to confirm a removal.
        return null;
    }

    static AlertDialog tapParent(ListView lv, String studentName, int parentRow) {
        row(lv, studentName).findViewById(parentRow).performClick();
        // The dialog is read as the latest alert dialog, so it has to be taken right after the
        // tap.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void tapInDialog(AlertDialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** A parent's application (as the parents' app sends it) for a new child to join class 601. */
    static void addApply(String id, String name, String parentId, String parentType) {
        // The student starts with no class and no parents; the tests expect agreeing to fill
        // CLASSID and the matching parent id.
        backend.table("students").add(JSON.parseObject(String.format(
                "{STUDENTID:'%s',STUDENTNAME:'%s',SEX:'1',CLASSID:'',FATHERID:'',MOTHERID:''}", id, name)));
        // PAID is "a" plus the student id, so student t2 gives at2. STATE "0" marks a pending
        // request, and the refuse test expects "1" afterwards.
        backend.table("applies").add(JSON.parseObject(String.format(
                "{PAID:'a%s',CLASSID:'601',STUDENTID:'%s',STUDENTNAME:'%s',PARENTID:'%s',PARENTTYPE:'%s',STATE:'0'}",
                id, id, name, parentId, parentType)));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void studentsWithParentsMuteCallRemindAndDelete() {
        ClassMembersActivity members = openFromTile();
        ListView lv = list(members, R.id.classmembers_lv_children);
        View zhang = row(lv, "张小明");
        assertEquals("张伟", ((TextView) zhang.findViewById(R.id.cbchilditem_fathername)).getText().toString());
        assertEquals("13900000012", ((TextView) zhang.findViewById(R.id.cbchilditem_motherphone)).getText().toString());
        // The mother's muted marker is visible and the father's hidden, so the backend data starts
        // with only the mother muted.
        assertEquals(View.VISIBLE, zhang.findViewById(R.id.ivMomPb).getVisibility());
        assertEquals(View.INVISIBLE, zhang.findViewById(R.id.ivDadPb).getVisibility());

        // mute the father: the flag is kept and the row shows the marker
        AlertDialog d = tapParent(lv, "张小明", R.id.llDadInfo);
        assertEquals("张小明的爸爸张伟",
                ((TextView) d.findViewById(R.id.tv_classmemeberdialogcommunmitor)).getText().toString());
        assertEquals("屏蔽发言", ((TextView) d.findViewById(R.id.tvPb)).getText().toString());
        tapInDialog(d, R.id.llPb);
        waitFor(() -> "已屏蔽家长发言。".equals(toast()));
        // SPEAK "0" is the muted state, stored on parent 31, the father.
        assertEquals("0", backend.row("parents", "PARENTID", "31").getString("SPEAK"));
        // The row is looked up again because the list may have rebuilt its views after the change.
        assertEquals(View.VISIBLE, row(lv, "张小明").findViewById(R.id.ivDadPb).getVisibility());

        // call and attendance reminder
        tapInDialog(tapParent(lv, "张小明", R.id.llDadInfo), R.id.ll_classmemberdialogcallphone);
        // The call goes out as an ACTION_CALL intent carrying the father's number, read from the
        // activity's started intents.
        Intent call = Shadows.shadowOf(members).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000011", call.getDataString());
        // The reminder appended after this count is the one sent now, read at index reminders.
        int reminders = backend.table("attendReminders").size();
        tapInDialog(tapParent(lv, "张小明", R.id.llMomInfo), R.id.ll_classmemberdialogattendreminder);
        waitFor(() -> "考勤提醒已发送。".equals(toast()));
        JSONObject sms = backend.table("attendReminders").getJSONObject(reminders);
        assertEquals("13900000012", sms.getString("PHONE"));
        assertEquals("13800000001", sms.getString("SENDER"));

        // delete a student: gone from the list and from the class
        int count = lv.getAdapter().getCount();
        // Delete is offered in any parent's dialog; here it comes from 王小红's father.
        tapInDialog(tapParent(lv, "王小红", R.id.llDadInfo), R.id.llDelete);
        waitFor(() -> "已删除该学生。".equals(toast()));
        assertEquals(count - 1, lv.getAdapter().getCount());
        assertNull(row(lv, "王小红"));
        // Student id 22 is removed from the backend, not only from the list.
        assertNull(backend.row("students", "STUDENTID", "22"));
    }

    @Test
    public void pushOpensTheApplicationsToAgreeAndRefuse() {
        // Two pending requests, one from a mother and one from a father; the apply row shows
        // PARENTTYPE in its parent-name field.
        addApply("t1", "钱小乐", "35", "妈妈");
        addApply("t2", "周小天", "34", "爸爸");
        ClassMembersActivity members = openFromPush();
        ListView apply = list(members, R.id.classmembers_lv_apply);
        waitFor(() -> apply.getAdapter() != null);
        assertEquals(View.VISIBLE, members.findViewById(R.id.classmembers_ll_apply).getVisibility());
        View qian = row(apply, "钱小乐");
        assertEquals("妈妈", ((TextView) qian.findViewById(R.id.cbapplyitem_parentname)).getText().toString());

        // nothing selected: no request
        int calls = backend.calls.size();
        click(members, R.id.classmembers_btn_agree);
        assertEquals("请选择同意项。", toast());
        assertEquals(calls, backend.calls.size());

        // agree to one: the child joins the class with that parent
        qian.performClick();
        click(members, R.id.classmembers_btn_agree);
        waitFor(() -> row(apply, "钱小乐") == null);
        JSONObject student = backend.row("students", "STUDENTID", "t1");
        assertEquals("601", student.getString("CLASSID"));
        // A 妈妈 request sets MOTHERID to the applying parent, 35.
        assertEquals("35", student.getString("MOTHERID"));

        // select all and refuse the rest
        assertTrue(apply.getAdapter().getCount() > 0);
        // The title action selects every remaining request before the refusal.
        click(members, R.id.tv_common_action);
        click(members, R.id.classmembers_btn_refuse);
        waitFor(() -> apply.getAdapter().getCount() == 0);
        assertEquals("1", backend.row("applies", "PAID", "at2").getString("STATE"));
        assertEquals("", backend.row("students", "STUDENTID", "t2").getString("CLASSID"));
    }

    @Test
    public void selectAllReachesTheApplicationsBelowTheScreen() {
        // Twelve requests make the list taller than the screen, which the child-count assertion
        // confirms.
        for (int i = 0; i < 12; i++) {
            addApply("s" + i, "学生" + i, "33", "爸爸");
        }
        ClassMembersActivity members = openFromPush();
        ListView apply = list(members, R.id.classmembers_lv_apply);
        waitFor(() -> apply.getAdapter() != null);
        assertTrue(apply.getChildCount() < apply.getAdapter().getCount());
        // Select-all has to reach rows that have no views; every one of the twelve students must
        // end up in class 601.
        click(members, R.id.tv_common_action);
        click(members, R.id.classmembers_btn_agree);
        waitFor(() -> apply.getAdapter().getCount() == 0);
        for (int i = 0; i < 12; i++) {
            assertEquals("601", backend.row("students", "STUDENTID", "s" + i).getString("CLASSID"));
        }
    }

    @Test
    public void failedRequestsShowTheErrorPanelOrAToast() {
        // a push opened without the network: the retry reloads the applications
        WebServicesTools.URL = "http://127.0.0.1:1";
        // The URL is broken before the screen opens, so its first request fails.
        ClassMembersActivity members = openFromPush();
        waitFor(() -> members.findViewById(R.id.llNetError).getVisibility() == View.VISIBLE);
        WebServicesTools.URL = backend.url();
        // Tapping the error panel retries with the working URL.
        click(members, R.id.llNetError);
        waitFor(() -> list(members, R.id.classmembers_lv_apply).getAdapter() != null);
        assertEquals(View.VISIBLE, members.findViewById(R.id.classmembers_ll_apply).getVisibility());

        // mute and delete without the network: a toast, nothing changed
        click(members, R.id.classmembers_tv_title);
        ListView lv = list(members, R.id.classmembers_lv_children);
        waitFor(() -> lv.getAdapter() != null);
        // The flag is saved first to show that the failed mute leaves it unchanged.
        String speak = backend.row("parents", "PARENTID", "31").getString("SPEAK");
        WebServicesTools.URL = "http://127.0.0.1:1";
        tapInDialog(tapParent(lv, "张小明", R.id.llDadInfo), R.id.llPb);
        waitFor(() -> "访问服务器失败，请您稍后重试。".equals(toast()));
        // Cleared so the next wait sees a new toast and not the one already shown.
        ShadowToast.reset();
        tapInDialog(tapParent(lv, "张小明", R.id.llDadInfo), R.id.llDelete);
        waitFor(() -> "访问服务器失败，请您稍后重试。".equals(toast()));
        assertEquals(speak, backend.row("parents", "PARENTID", "31").getString("SPEAK"));
        // The failed delete keeps the student in the list.
        assertFalse(row(lv, "张小明") == null);
    }
}
