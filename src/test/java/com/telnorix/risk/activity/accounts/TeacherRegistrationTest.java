/*
 * Covers teacher registration. The teacher picks a kindergarten from the located district's list
 * or by a name search, then picks a class, and registers with a sent code. The test then checks
 * the after-registration screen's import and import-later choices. A second test covers the
 * refusals for a known phone, a wrong code and a search with no match. The static school and cls
 * fields keep the two picker activities that chooseClass starts, so the success test can check
 * that all three screens finish together.
 */
package com.telnorix.risk.activity.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.ClassMemeberSelectParentActivity;
import com.telnorix.risk.activity.login.BindClassActivity;
import com.telnorix.risk.activity.login.BindSchoolActivity;
import com.telnorix.risk.activity.login.TeacherAfterRegActivity;
import com.telnorix.risk.activity.login.TeacherRegActivity;
import com.telnorix.risk.utils.UserInfo;

import org.junit.Test;

public class TeacherRegistrationTest extends AccountsTestCase {

    private static BindSchoolActivity school;
    private static BindClassActivity cls;

    private static TeacherRegActivity chooseClass() {
        school = start(BindSchoolActivity.class, registerAs(R.id.registe_teacher));
        ListView schools = school.findViewById(R.id.lv_schoollist);
        // the located district's kindergarten, then a search by name
        waitFor(() -> row(schools, R.id.tv_schoolname, "阳光幼儿园") >= 0);
        type(school, R.id.et_searchschool, "彩虹");
        click(school, R.id.tv_schoolsearch);
        waitFor(() -> row(schools, R.id.tv_schoolname, "阳光幼儿园") < 0);
        tapRow(schools, R.id.tv_schoolname, "彩虹幼儿园");
        // Each screen is started with the intent the previous one fired, so whatever the school
        // and class pickers put in it reaches the next screen.
        cls = start(BindClassActivity.class, waitForStarted(school));
        tapRow(cls.findViewById(R.id.lv_classlist), R.id.tv_reg_classname, "大一班");
        return start(TeacherRegActivity.class, waitForStarted(cls));
    }

    @Test
    public void teacherRegistersLogsInAndGoesOnToTheMainScreen() {
        TeacherRegActivity reg = chooseClass();
        // The protocol link is expected to open the web screen with the agreement address in its
        // url extra.
        click(reg, R.id.tv_protocol);
        Intent agreement = waitForStarted(reg);
        assertEquals(NewWebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("http://portal.example/agreement", agreement.getStringExtra("url"));

        type(reg, R.id.et_reg_teachername, "赵老师");
        type(reg, R.id.et_imcellphone, "13800000021");
        click(reg, R.id.btn_getidentifycode);
        type(reg, R.id.et_identifycode, codeSentTo("13800000021"));
        type(reg, R.id.et_password, "pass21");
        ((CheckBox) reg.findViewById(R.id.iv_agreeprotocol)).setChecked(true);
        click(reg, R.id.btn_reg);
        Intent next = waitForStarted(reg);
        assertEquals(TeacherAfterRegActivity.class.getName(), next.getComponent().getClassName());
        // Registering finishes the school and class pickers along with the registration screen
        // itself.
        assertTrue(reg.isFinishing() && cls.isFinishing() && school.isFinishing());
        UserInfo user = new UserInfo(reg);
        assertEquals("13800000021", user.getUserid());
        // The stored organization and class name come from the choices made in chooseClass.
        assertEquals("502", user.getOrgid());
        assertEquals("大一班", user.getClassname());

        TeacherAfterRegActivity importing = start(TeacherAfterRegActivity.class, next);
        click(importing, R.id.btn_import);
        Intent parents = waitForStarted(importing);
        assertEquals(ClassMemeberSelectParentActivity.class.getName(), parents.getComponent().getClassName());
        assertEquals("import", parents.getStringExtra("from"));
        // A second instance started from the same intent checks the import-later path separately
        // from the import tap.
        TeacherAfterRegActivity after = start(TeacherAfterRegActivity.class, next);
        assertEquals("彩虹幼儿园", text(after, R.id.tv_orgName));
        assertEquals("赵老师", text(after, R.id.tv_teacherName));
        click(after, R.id.tv_importlater);
        assertEquals(MainActivity.class.getName(), waitForStarted(after).getComponent().getClassName());
    }

    @Test
    public void registeredPhoneWrongCodeAndUnknownSchoolAreRefused() {
        TeacherRegActivity reg = chooseClass();
        // A seeded user's phone is refused at the code request, before any teacher name is typed.
        type(reg, R.id.et_imcellphone, "13800000001");
        click(reg, R.id.btn_getidentifycode);
        toast(reg.getString(R.string.phoneisexist));

        type(reg, R.id.et_reg_teachername, "钱老师");
        type(reg, R.id.et_imcellphone, "13800000022");
        click(reg, R.id.btn_getidentifycode);
        String code = codeSentTo("13800000022");
        type(reg, R.id.et_identifycode, wrong(code));
        type(reg, R.id.et_password, "pass22");
        ((CheckBox) reg.findViewById(R.id.iv_agreeprotocol)).setChecked(true);
        click(reg, R.id.btn_reg);
        toast(reg.getString(R.string.verificationnotsame));
        // The refused registration leaves no user row for the new phone.
        assertEquals(null, backend.row("users", "phone", "13800000022"));

        BindSchoolActivity search = start(BindSchoolActivity.class, new Intent());
        type(search, R.id.et_searchschool, "没有这所");
        click(search, R.id.tv_schoolsearch);
        // A search with no match shows the error layout and hides the school list.
        waitFor(() -> search.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.lv_schoollist).getVisibility());
    }
}
