/*
 * Tests adding a child to the class and inviting parents chosen from the phone's contacts. openAdd
 * reaches the add form from the class-members screen, openPicker starts the contact picker and
 * waits for its list, and tapContact, names and tapFinish work that list through its SortModel
 * items. Results travel between screens by hand through Robolectric shadows. The tests cover form
 * validation and reset, picking a parent, the SMS invite, the coin reward for bulk invites, the
 * pinyin-sorted list with its side bar and filter, and refusing to invite a registered user.
 */
package com.telnorix.risk.activity.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.activity.ClassMembersAddActivity;
import com.telnorix.risk.activity.ClassMemeberSelectParentActivity;
import com.telnorix.risk.control.contract.bean.SortModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import device.ContactsStandIn;

public class ClassMembersAddActivityTest extends AppTestCase {

    static ClassMembersAddActivity openAdd(ClassMembersActivity members) {
        // The share icon on the members screen opens the add form.
        click(members, R.id.iv_common_share);
        Intent next = waitForStarted(members);
        assertEquals(ClassMembersAddActivity.class.getName(), next.getComponent().getClassName());
        return start(ClassMembersAddActivity.class, next);
    }

    static ClassMemeberSelectParentActivity openPicker(Intent next) {
        assertEquals(ClassMemeberSelectParentActivity.class.getName(), next.getComponent().getClassName());
        ClassMemeberSelectParentActivity sel = start(ClassMemeberSelectParentActivity.class, next);
        waitFor(() -> contacts(sel).getAdapter() != null);
        return sel;
    }

    /** Starts a contact picker and touches its side bar's "A" before the phone's contacts are read. */
    public static <T extends Activity> T touchSideBarFirst(Class<T> type, Intent next) {
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The picker is built and resumed but not yet made visible, so the touch comes before the
        // contacts load; the null adapter asserts exactly that.
        ActivityController<T> picker = Robolectric.buildActivity(type, next).create().start().resume();
        assertNull(((ListView) picker.get().findViewById(R.id.country_lvcountry)).getAdapter());
        View bar = picker.get().findViewById(R.id.sidrbar);
        // The bar has no size before layout, so it is given 40 by 540 pixels and touched at y 10,
        // near its top.
        bar.layout(0, 0, 40, 540);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 10, 0));
        // visible() attaches the window; the caller then waits for the adapter to fill.
        return picker.visible().get();
    }

    static ListView contacts(ClassMemeberSelectParentActivity sel) {
        return (ListView) sel.findViewById(R.id.country_lvcountry);
    }

    static String names(ListView lv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each name ends with a comma, so a list of 安然 and 李雷 reads "安然,李雷,".
            s.append(((SortModel) lv.getAdapter().getItem(i)).getName()).append(',');
        }
        return s.toString();
    }

    static void tapContact(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((SortModel) lv.getAdapter().getItem(i)).getName())) {
                lv.setSelection(i);
                waitFor(() -> true);
                // The same scroll-then-offset lookup as the members test; ll_constact is the part
                // of the row that takes the tap.
                lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.ll_constact).performClick();
                return;
            }
        }
        // An unknown name fails the test, with that name as the message.
        throw new AssertionError(name);
    }

    static void tapFinish(ClassMemeberSelectParentActivity sel) {
        click(sel, R.id.titleview_btnRight);
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JSONObject student(String name) {
        return backend.row("students", "STUDENTNAME", name);
    }

    @Test
    public void addAChildWithAParentPickedFromContactsThenTheSmsInvite() {
        // The number is stored with a space and a dash, and the form is expected to receive only
        // its digits, 13700000002.
        ContactsStandIn.add("李雷", "137 0000-0002");
        ContactsStandIn.add("安然", "13700000003");
        ClassMembersActivity members = ClassMembersActivityTest.openFromTile();
        ClassMembersAddActivity add = openAdd(members);

        click(add, R.id.btn_classmemberaddsave);
        assertEquals("请输入宝宝姓名。", ShadowToast.getTextOfLatestToast());

        type(add, R.id.et_classmemeberadd_childname, "李小萌");
        click(add, R.id.ll_classmembers_girl);
        click(add, R.id.btn_classmemeberaddlinkmans);
        Intent pick = waitForStarted(add);
        ClassMemeberSelectParentActivity sel = openPicker(pick);
        // The list is in pinyin order: 安然 (an) comes before 李雷 (li).
        assertEquals("安然,李雷,", names(contacts(sel)));
        tapContact(contacts(sel), "李雷");
        tapFinish(sel);
        ShadowActivity picked = Shadows.shadowOf(sel);
        // The picker finishes with result code 100, and the form fills the parent's name and phone
        // from its intent.
        assertEquals(100, picked.getResultCode());
        Shadows.shadowOf(add).receiveResult(pick, 100, picked.getResultIntent());
        assertEquals("李雷", text(add, R.id.et_classmembers_add_parentname));
        assertEquals("13700000002", text(add, R.id.et_classmembers_add_parentphone));

        int invites = backend.table("smsInvites").size();
        // Choosing mother links the parent as MOTHERID; choosing girl earlier gives SEX "2".
        click(add, R.id.iv_classmembersadd_mother);
        click(add, R.id.btn_classmemberaddsave);
        // The save is complete once an invite row is added and the form clears the child's name.
        waitFor(() -> backend.table("smsInvites").size() > invites && text(add, R.id.et_classmemeberadd_childname).isEmpty());
        JSONObject child = student("李小萌");
        assertEquals("2", child.getString("SEX"));
        assertEquals("李雷", backend.row("parents", "PARENTID", child.getString("MOTHERID")).getString("NAME"));
        JSONObject sms = backend.table("smsInvites").getJSONObject(invites);
        assertEquals("13700000002", sms.getString("PHONE"));
        assertEquals("小一班老师王老师", sms.getString("NAME"));

        // back to the list, which shows the new child
        click(add, R.id.title_back);
        // Leaving the form returns 100, after which the members screen shows the new child.
        assertEquals(100, Shadows.shadowOf(add).getResultCode());
        Shadows.shadowOf(members).receiveResult(new Intent(members, ClassMembersAddActivity.class), 100,
                Shadows.shadowOf(add).getResultIntent());
        ListView lv = ClassMembersActivityTest.list(members, R.id.classmembers_lv_children);
        waitFor(() -> ClassMembersActivityTest.row(lv, "李小萌") != null);
    }

    @Test
    public void bulkInviteFromContactsWithPinyinSortSideBarAndFilter() {
        for (int i = 0; i < 8; i++) {
            // Eight contacts each for 阿 and 赵, numbered 13600000000 to 13600000007 and 13500000000
            // to 13500000007.
            ContactsStandIn.add("阿" + "一二三四五六七八".charAt(i), "1360000000" + i);
            ContactsStandIn.add("赵" + "一二三四五六七八".charAt(i), "1350000000" + i);
        }
        ContactsStandIn.add("王芳", "13700000001");
        ContactsStandIn.add("Tom", "13700000004");
        // A name that starts with a digit is expected at the very end of the sort.
        ContactsStandIn.add("10086客服", "10086");
        ClassMembersAddActivity add = openAdd(ClassMembersActivityTest.openFromTile());
        // The right title button finishes the form and starts the picker with "from" set to "add".
        click(add, R.id.title_text_right);
        assertTrue(add.isFinishing());
        Intent next = waitForStarted(add);
        assertEquals("add", next.getStringExtra("from"));
        ClassMemeberSelectParentActivity sel = openPicker(next);
        ListView lv = contacts(sel);
        String sorted = names(lv);
        // Expected order: 阿 (a), Tom (t), 王 (w), 赵 (z), then the digit-led name last; the sorted
        // string serves as the failure message.
        assertTrue(sorted, sorted.indexOf("阿八") < sorted.indexOf("Tom") && sorted.indexOf("Tom") < sorted.indexOf("王芳")
                && sorted.indexOf("王芳") < sorted.indexOf("赵一") && sorted.endsWith("10086客服,"));

        // the side bar's "W" scrolls to 王芳, whose row heads the W group
        View bar = sel.findViewById(R.id.sidrbar);
        // Touches at 22.5/27 of the bar's height, the middle of the 23rd of 27 equal slots, which
        // the assertions expect to be W.
        float y = bar.getHeight() * 22.5f / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        waitFor(() -> true);
        // After the touch, the first visible item heads the W group and the catalog header reads
        // W.
        assertEquals("王芳", ((SortModel) lv.getAdapter().getItem(lv.getFirstVisiblePosition())).getName());
        assertEquals("W", text(sel, R.id.catalog));

        // the filter by name or pinyin, then two parents invited
        type(sel, R.id.filter_edit, "wang");
        assertEquals("王芳,", names(lv));
        tapContact(lv, "王芳");
        // Clearing the filter keeps 王芳 selected, so the button then counts two.
        type(sel, R.id.filter_edit, "");
        tapContact(lv, "Tom");
        assertEquals("完成（2)", text(sel, R.id.titleview_btnRight));
        // The coin balance before finishing; the two invites are expected to add four.
        String coins = backend.row("users", "userid", "13800000001").getString("coins");
        tapFinish(sel);
        waitFor(sel::isFinishing);
        assertEquals("恭喜您获得4个安Q币", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.parseInt(coins) + 4, Integer.parseInt(backend.row("users", "userid", "13800000001").getString("coins")));
        JSONObject invite = backend.row("parentInvites", "PHONE", "13700000004");
        assertEquals("Tom", invite.getString("NAME"));
        assertEquals("601", invite.getString("CLASSID"));
        assertNotNull(backend.row("parentInvites", "PHONE", "13700000001"));
    }

    static void fill(ClassMembersAddActivity add, String child, String parent, String phone) {
        type(add, R.id.et_classmemeberadd_childname, child);
        type(add, R.id.et_classmembers_add_parentname, parent);
        type(add, R.id.et_classmembers_add_parentphone, phone);
    }

    @Test
    public void refusedInputsARegisteredPhoneAndTheFormReset() {
        ClassMembersAddActivity add = openAdd(ClassMembersActivityTest.openFromTile());
        int calls = backend.calls.size();
        fill(add, "张小二", "张伟", "12345");
        click(add, R.id.btn_classmemberaddsave);
        assertEquals("电话“12345”不正确,请重新输入。", ShadowToast.getTextOfLatestToast());
        // A malformed phone is refused locally, with no backend call.
        assertEquals(calls, backend.calls.size());
        // 13900000011 is the father 张伟's number, already registered, so the backend refuses it.
        fill(add, "张小二", "张伟", "13900000011");
        click(add, R.id.btn_classmemberaddsave);
        waitFor(() -> "手机号码“13900000011”已被注册，请您重新输入。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, student("张小二"));

        // a girl with her mother, then the next child as the reset form shows it: a boy with his father
        fill(add, "周一一", "周母", "13711110001");
        click(add, R.id.ll_classmembers_girl);
        click(add, R.id.iv_classmembersadd_mother);
        click(add, R.id.btn_classmemberaddsave);
        waitFor(() -> backend.row("smsInvites", "PHONE", "13711110001") != null
                && text(add, R.id.et_classmemeberadd_childname).isEmpty());
        // The reset form defaults to a boy with his father, so the second save needs no taps.
        fill(add, "周二二", "周父", "13711110002");
        click(add, R.id.btn_classmemberaddsave);
        waitFor(() -> backend.row("smsInvites", "PHONE", "13711110002") != null);
        assertEquals("2", student("周一一").getString("SEX"));
        assertEquals("", student("周一一").getString("FATHERID"));
        assertEquals("1", student("周二二").getString("SEX"));
        assertEquals("", student("周二二").getString("MOTHERID"));

        // 批量导入 after a save still tells the list to reload
        click(add, R.id.title_text_right);
        assertTrue(add.isFinishing());
        assertEquals(100, Shadows.shadowOf(add).getResultCode());
        // After any save, leaving by this button returns 100 with savedStu "true".
        assertEquals("true", Shadows.shadowOf(add).getResultIntent().getStringExtra("savedStu"));
    }

    @Test
    public void pickerWantsAParentPicksOneAndRefusesToInviteAUser() {
        ContactsStandIn.add("张伟", "13900000011");
        ContactsStandIn.add("李雷", "13700000002");
        ClassMembersAddActivity add = openAdd(ClassMembersActivityTest.openFromTile());
        click(add, R.id.btn_classmemeberaddlinkmans);
        // The side bar is touched before the contacts load, and the picker must still fill its
        // list afterwards.
        ClassMemeberSelectParentActivity sel = touchSideBarFirst(ClassMemeberSelectParentActivity.class, waitForStarted(add));
        waitFor(() -> contacts(sel).getAdapter() != null);
        // Finishing with nothing picked is refused with a toast.
        tapFinish(sel);
        assertEquals("请选择家长。", ShadowToast.getTextOfLatestToast());
        tapContact(contacts(sel), "张伟");
        // A second tap replaces the first pick, so only 李雷 comes back as parentname.
        tapContact(contacts(sel), "李雷");
        tapFinish(sel);
        assertEquals("李雷", Shadows.shadowOf(sel).getResultIntent().getStringExtra("parentname"));

        click(add, R.id.title_text_right);
        ClassMemeberSelectParentActivity invite = openPicker(waitForStarted(add));
        tapContact(contacts(invite), "张伟");
        tapFinish(invite);
        // In invite mode, picking a registered user shows a toast and creates no invite row.
        waitFor(() -> "张伟已是安Q用户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, backend.row("parentInvites", "PHONE", "13900000011"));
    }
}
