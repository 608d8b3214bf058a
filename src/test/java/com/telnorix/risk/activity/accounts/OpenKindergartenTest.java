/*
 * Exercises registration of a kindergarten leader. The flow fills the open-kindergarten form,
 * picks an area through the wheel screen, fetches the phone's invite code, submits with a sent
 * code, and creates classes whose counts become the class-management list. The second test walks
 * through the local checks and the server's refusals, and it counts backend calls to tell the two
 * kinds apart. The area field is touched only through tap, which sends raw down and up touch
 * events instead of a click.
 */
package com.telnorix.risk.activity.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.register.teacher.ClassesManagerActivity;
import com.telnorix.risk.activity.register.teacher.CreateClassesActivity;
import com.telnorix.risk.activity.register.teacher.OpenKindergartenActivity;
import com.telnorix.risk.control.areawheel.activity.AreaWheelActivity;
import com.telnorix.risk.utils.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class OpenKindergartenTest extends AccountsTestCase {

    static void tap(View v) {
        // Both events share one uptime for the down time and the event time, at point (1,1) with
        // no meta state. Idling the looper afterwards runs whatever the touch posted.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Touches the area field, and answers the wheel it opens: confirmed (300) or backed out of (400). */
    private static void pickArea(OpenKindergartenActivity open, boolean confirm) {
        tap(open.findViewById(R.id.etArea));
        // The wheel's intent is kept so the form can be answered with the wheel's result for that
        // same request.
        Intent wheelIntent = waitForStarted(open);
        AreaWheelActivity wheel = start(AreaWheelActivity.class, wheelIntent);
        if (confirm) {
            click(wheel, R.id.btnConfirm);
        } else {
            wheel.onBackPressed();
        }
        answer(open, wheelIntent, wheel);
    }

    private static OpenKindergartenActivity fillForm(String phone) {
        OpenKindergartenActivity open = start(OpenKindergartenActivity.class, registerAs(R.id.registe_leader));
        type(open, R.id.etKindergarten, "星星幼儿园");
        type(open, R.id.etName, "孙园长");
        type(open, R.id.etPhoneNumber, phone);
        return open;
    }

    @Test
    public void leaderOpensAKindergartenAndCreatesItsClasses() {
        OpenKindergartenActivity open = fillForm("13900000009");
        pickArea(open, false);
        // Backing out of the wheel leaves the field empty. Confirming without moving the wheels
        // fills in the province and district joined by " / ".
        assertEquals("", text(open, R.id.etArea));
        pickArea(open, true);
        assertEquals("北京市 / 东城区", text(open, R.id.etArea));

        // leaving the phone field looks up the phone's invite code
        EditText invite = open.findViewById(R.id.etInviteCode);
        // Focusing the phone field and then another field makes the phone field lose focus. The
        // invite code then appears and the invite field is locked.
        open.findViewById(R.id.etPhoneNumber).requestFocus();
        open.findViewById(R.id.etName).requestFocus();
        waitFor(() -> "Q8866".equals(invite.getText().toString()));
        assertFalse(invite.isEnabled());

        click(open, R.id.btnGetCaptcha);
        toast("验证码已发送到您的手机，请您尽快注册。");
        type(open, R.id.etCaptcha, codeSentTo("13900000009"));
        titleRight(open, R.id.open_title);
        // Submitting with the right code logs the new leader in and shows an alert, and its
        // positive button leads on to class creation.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("13900000009", new UserInfo(open).getUserid());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CreateClassesActivity create = start(CreateClassesActivity.class, waitForStarted(open));

        // Two small classes and one big class give three groups. The small ones come first, so
        // group 1 is the second small class.
        type(create, R.id.etLittle, "2");
        type(create, R.id.etBig, "1");
        titleRight(create, R.id.create_title);
        Intent managerIntent = waitForStarted(create);
        assertEquals("register", managerIntent.getStringExtra("from"));
        ClassesManagerActivity manager = start(ClassesManagerActivity.class, managerIntent);
        ExpandableListView classes = manager.findViewById(R.id.elvTeacher);
        waitFor(() -> classes.getExpandableListAdapter() != null);
        assertEquals(3, classes.getExpandableListAdapter().getGroupCount());
        assertEquals("小二班", text(classes.getExpandableListAdapter().getGroupView(1, false, null, classes),
                R.id.elvTeacher_tvGroup));
        assertEquals("孙园长", text(manager, R.id.tvLeaderName));

        // The new leader is stored with the default password, and the school is stored with the
        // district code of the confirmed area.
        assertEquals("111111", backend.row("users", "phone", "13900000009").getString("password"));
        assertEquals("110101", backend.row("schools", "orgname", "星星幼儿园").getString("prefectureid"));
    }

    @Test
    public void theFormsChecksAndTheServersRefusals() {
        OpenKindergartenActivity open = fillForm("13800000002");
        // calls is the baseline. The test expects four requests by the end: the code request
        // refused for a known phone, the code request for the new phone, and the two submits that
        // reach the server with a wrong code and with a bad invite code.
        int calls = backend.calls.size();
        titleRight(open, R.id.open_title);
        // Submitting without an area is refused locally, so the call count does not change.
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, backend.calls.size());
        click(open, R.id.btnGetCaptcha);
        toast("您输入的手机号码已经是安Q的用户，请核对后再输入。");

        pickArea(open, true);
        type(open, R.id.etPhoneNumber, "13900000031");
        // A two-digit code fails the local format check and is answered at once, without a
        // request.
        type(open, R.id.etCaptcha, "12");
        titleRight(open, R.id.open_title);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        click(open, R.id.btnGetCaptcha);
        String code = codeSentTo("13900000031");
        type(open, R.id.etCaptcha, wrong(code));
        titleRight(open, R.id.open_title);
        toast("验证码错误，请您重新输入。");
        type(open, R.id.etCaptcha, code);
        type(open, R.id.etInviteCode, "NOPE");
        titleRight(open, R.id.open_title);
        toast("推荐码输入错误，请您重新输入");
        // None of these refusals stored a user for the new phone.
        assertEquals(null, backend.row("users", "phone", "13900000031"));

        // Logging in as a seeded leader opens class creation directly to check its limits: at
        // least one count must be above 0, and none may be above 10.
        logInAs("13800000002");
        CreateClassesActivity create = start(CreateClassesActivity.class, new Intent());
        titleRight(create, R.id.create_title);
        assertEquals("请至少输入一个大于0的班级数量", ShadowToast.getTextOfLatestToast());
        type(create, R.id.etMiddle, "11");
        titleRight(create, R.id.create_title);
        assertEquals("请输入小于等于10的数字", ShadowToast.getTextOfLatestToast());
        assertEquals(calls + 4, backend.calls.size());
    }
}
