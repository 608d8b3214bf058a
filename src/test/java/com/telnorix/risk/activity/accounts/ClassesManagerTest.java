/*
 * Drives the kindergarten class-management screen end to end: it logs in as seeded accounts, opens
 * the screen, adds, renames and deletes classes, and adds teachers and managers by hand or from
 * the contact picker. It then checks each result both on screen and in the backend's stored rows.
 * The static helpers hold no state of their own. Each one takes the activity and reads the
 * expandable list's adapter again, so every assertion sees the adapter the activity holds at that
 * moment. The dialog helpers read ShadowDialog's latest dialog, so each tap has to open its dialog
 * before the next helper looks for it.
 */
package com.telnorix.risk.activity.accounts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.classes.ClassMembersAddActivityTest;
import com.telnorix.risk.activity.register.teacher.AddManagerActivity;
import com.telnorix.risk.activity.register.teacher.AddTeacherActivity;
import com.telnorix.risk.activity.register.teacher.ClassesManagerActivity;
import com.telnorix.risk.control.contract.activity.ContractSelActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import device.ContactsStandIn;

public class ClassesManagerTest extends AccountsTestCase {

    /** The leader of 月亮幼儿园 (seed-accounts.json) opens class management from the home page's script. */
    private static ClassesManagerActivity openAsLeader() throws Exception {
        logInAs("13800000041");
        MainActivity main = start(MainActivity.class, new Intent());
        js(main.findViewById(R.id.webview), "gotoclassmanager", "GoToClassManager");
        // The manager screen is started with the very intent the home page's script fired, so it
        // receives whatever that intent carries.
        ClassesManagerActivity manager = start(ClassesManagerActivity.class, waitForStarted(main));
        // Waiting until the list has an adapter keeps callers from calling group methods on the
        // null that classes returns before anything is loaded.
        waitFor(() -> classes(manager) != null);
        return manager;
    }

    private static ExpandableListAdapter classes(ClassesManagerActivity manager) {
        // The adapter is looked up on every call instead of being cached, so a replaced adapter
        // after a reload is still the one read.
        return ((ExpandableListView) manager.findViewById(R.id.elvTeacher)).getExpandableListAdapter();
    }

    private static String className(ClassesManagerActivity manager, int group) {
        // Builds a fresh group view with no convertView or parent and reads its title, so the name
        // comes from the adapter's data rather than from rows already on screen.
        return text(classes(manager).getGroupView(group, false, null, null), R.id.elvTeacher_tvGroup);
    }

    private static void tapIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as showing the next dialog,
        // before the caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    /** Taps a class's "+" and one entry of the menu it opens; returns the dialog that entry opens. */
    private static Dialog classMenu(ClassesManagerActivity manager, int group, int entry) {
        // The "+" is found in a freshly built group view, so this tap reaches the menu only
        // through the listener that getGroupView attaches.
        classes(manager).getGroupView(group, false, null, null).findViewById(R.id.elvTeacher_group_imgAdd).performClick();
        // After the "+" tap the menu is the latest dialog. Tapping one of its entries makes the
        // dialog that entry opens the latest, and that dialog is what the helper returns.
        tapIn(ShadowDialog.getLatestDialog(), entry);
        return ShadowDialog.getLatestDialog();
    }

    private static void addClass(ClassesManagerActivity manager, int type, String name) {
        click(manager, R.id.manager_btnAddClass);
        // Tapping add-class first shows a list of class types. The type argument is a row position
        // in that list and is passed as both the position and the id.
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.choseclasstype_lstClassType);
        // performItemClick needs a row view, so one is built from the list's own adapter at that
        // position.
        types.performItemClick(types.getAdapter().getView(type, null, types), type, type);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.addclass_etClassName)).setText(name);
        // Confirming only sends the new class. Callers wait for the group count to change, because
        // the reply is not awaited here.
        tapIn(add, R.id.addclass_btnOK);
    }

    /** Picks the named contacts in the contact picker the intent opens, and answers the caller with its result. */
    private static void pickContacts(Activity caller, Intent intent, String... names) {
        ContractSelActivity picker = start(ContractSelActivity.class, intent);
        ListView list = picker.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == names.length);
        for (int i = 0; i < names.length; i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.ll_constact).performClick();
        }
        titleRight(picker, R.id.contract_title);
        answer(caller, intent, picker);
    }

    @Test
    public void leaderManagesClassesTeachersAndManagers() throws Exception {
        ClassesManagerActivity manager = openAsLeader();
        assertEquals("周园长", text(manager, R.id.tvLeaderName));
        // The seeded kindergarten starts with two classes, and the first of them holds one
        // teacher.
        assertEquals(2, classes(manager).getGroupCount());
        assertEquals("吴老师", text(classes(manager).getChildView(0, 0, true, null, null), R.id.elvTeacher_child_tvChild));

        // classes: add, rename, delete
        addClass(manager, 3, "大一班");
        // Type row 3 is chosen, and the new class is appended as the third group, at index 2.
        waitFor(() -> classes(manager).getGroupCount() == 3);
        assertEquals("大一班", className(manager, 2));
        Dialog rename = classMenu(manager, 1, R.id.classesmenu_tvModifyClassName);
        ((EditText) rename.findViewById(R.id.modifyclassname_etClassName)).setText("中二班");
        tapIn(rename, R.id.modifyclassname_btnOK);
        // The rename goes through class 1's menu. Waiting for the new title lets the reload arrive
        // before the name is compared.
        waitFor(() -> "中二班".equals(className(manager, 1)));
        // Deleting the class just added, at group 2, succeeds because it has no students, which
        // brings the count back to 2.
        tapIn(classMenu(manager, 2, R.id.classesmenu_tvDeleteClass), R.id.deleteclass_btnOK);
        waitFor(() -> classes(manager).getGroupCount() == 2);
        // Putting student 23 into class 631 in the backend makes that class non-empty. The test
        // expects group 0 to be that class, so the following delete must be refused with the
        // has-students toast.
        backend.row("students", "STUDENTID", "23").put("CLASSID", "631");
        tapIn(classMenu(manager, 0, R.id.classesmenu_tvDeleteClass), R.id.deleteclass_btnOK);
        // String.valueOf turns a missing toast into the text "null", so the wait keeps polling
        // instead of throwing before any toast appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("有学生，不能删除"));

        // teachers: by hand, from contacts, deleted
        tapIn(classMenu(manager, 1, R.id.classesmenu_tvAddTeacher), R.id.addteachermenu_tvManual);
        // The manual entry starts an activity. Its intent is kept so the add-teacher screen can be
        // started with it and then answered against the same request.
        Intent byHand = waitForStarted(manager);
        AddTeacherActivity addTeacher = start(AddTeacherActivity.class, byHand);
        type(addTeacher, R.id.addteacher_etName, "郑老师");
        type(addTeacher, R.id.addteacher_etPhone, "13800000043");
        titleRight(addTeacher, R.id.addteacher_title);
        answer(manager, byHand, addTeacher);
        // Class 1 had no teachers, so the one added by hand makes its child count 1.
        assertEquals(1, classes(manager).getChildrenCount(1));
        // Seeding exactly one contact matches pickContacts' wait for a one-row list.
        ContactsStandIn.add("王小花", "13800000044");
        tapIn(classMenu(manager, 1, R.id.classesmenu_tvAddTeacher), R.id.addteachermenu_tvContact);
        Intent fromContacts = waitForStarted(manager);
        // The type extra tells the picker it was opened to add a teacher.
        assertEquals("addteacher", fromContacts.getStringExtra("type"));
        pickContacts(manager, fromContacts, "王小花");
        assertEquals(2, classes(manager).getChildrenCount(1));
        assertEquals("王小花", text(classes(manager).getChildView(1, 1, true, null, null), R.id.elvTeacher_child_tvChild));
        // Deleting the first child of class 0, the teacher seeded at the start, leaves that class
        // empty.
        classes(manager).getChildView(0, 0, true, null, null).findViewById(R.id.elvTeacher_child_imgDelete).performClick();
        tapIn(ShadowDialog.getLatestDialog(), R.id.deleteteacher_btnOK);
        waitFor(() -> classes(manager).getChildrenCount(0) == 0);

        // managers: by hand, then from contacts
        click(manager, R.id.manager_btnAddManager);
        tapIn(ShadowDialog.getLatestDialog(), R.id.addmanagermenu_tvManual);
        Intent managerByHand = waitForStarted(manager);
        AddManagerActivity addManager = start(AddManagerActivity.class, managerByHand);
        type(addManager, R.id.addmanager_etName, "冯老师");
        type(addManager, R.id.addmanager_etPhone, "13800000045");
        titleRight(addManager, R.id.addmanager_title);
        answer(manager, managerByHand, addManager);
        ListView managers = manager.findViewById(R.id.lvManager);
        // The manager list may have no adapter until its first load, so the null check guards the
        // count.
        waitFor(() -> managers.getAdapter() != null && managers.getAdapter().getCount() == 1);
        ContactsStandIn.clear();
        ContactsStandIn.add("陈老师", "13800000046");
        click(manager, R.id.manager_btnAddManager);
        tapIn(ShadowDialog.getLatestDialog(), R.id.addmanagermenu_tvContact);
        pickContacts(manager, waitForStarted(manager), "陈老师");
        waitFor(() -> managers.getAdapter().getCount() == 2);

        // what was stored is what a new visit lists
        ClassesManagerActivity again = start(ClassesManagerActivity.class, new Intent());
        waitFor(() -> classes(again) != null);
        assertEquals(2, classes(again).getGroupCount());
        assertEquals("中二班", className(again, 1));
        assertEquals(0, classes(again).getChildrenCount(0));
        assertEquals(2, classes(again).getChildrenCount(1));
        // A manager added from contacts is stored with the default password 111111.
        assertEquals("111111", backend.row("users", "phone", "13800000046").getString("password"));
    }

    @Test
    public void repeatedNamesAndKnownPhonesAreRefused() throws Exception {
        ClassesManagerActivity manager = openAsLeader();
        // Class type 1 is given a name the seeded kindergarten already has, and the test expects
        // the duplicate-name toast.
        addClass(manager, 1, "小一班");
        toast("班级名称已存在，请您重新输入。");
        Dialog rename = classMenu(manager, 1, R.id.classesmenu_tvModifyClassName);
        ((EditText) rename.findViewById(R.id.modifyclassname_etClassName)).setText("小一班");
        tapIn(rename, R.id.modifyclassname_btnOK);
        toast("班级名称已存在，请您重新输入。");

        tapIn(classMenu(manager, 1, R.id.classesmenu_tvAddTeacher), R.id.addteachermenu_tvManual);
        AddTeacherActivity addTeacher = start(AddTeacherActivity.class, waitForStarted(manager));
        type(addTeacher, R.id.addteacher_etName, "王老师");
        // Phones that already belong to seeded users are refused for teachers and managers alike,
        // and the toast repeats the name and phone typed.
        type(addTeacher, R.id.addteacher_etPhone, "13800000001");
        titleRight(addTeacher, R.id.addteacher_title);
        toast("王老师手机号13800000001已经是安Q的用户，请核对后再输入。");

        click(manager, R.id.manager_btnAddManager);
        tapIn(ShadowDialog.getLatestDialog(), R.id.addmanagermenu_tvManual);
        AddManagerActivity addManager = start(AddManagerActivity.class, waitForStarted(manager));
        type(addManager, R.id.addmanager_etName, "李园长");
        type(addManager, R.id.addmanager_etPhone, "13800000002");
        titleRight(addManager, R.id.addmanager_title);
        toast("李园长手机号13800000002已经是安Q的用户，请核对后再输入。");
        // None of the refusals changed the number of classes.
        assertEquals(2, classes(manager).getGroupCount());
    }

    @Test
    public void theOnlyManagerIsListedAndThePickersSideBarWaitsForTheContacts() throws Exception {
        // The contact is seeded before the picker starts, so once the side bar has been touched
        // first the list can still fill with this one row.
        ContactsStandIn.add("陈老师", "13800000046");
        ClassesManagerActivity leader = openAsLeader();
        click(leader, R.id.manager_btnAddManager);
        tapIn(ShadowDialog.getLatestDialog(), R.id.addmanagermenu_tvContact);
        ContractSelActivity picker = ClassMembersAddActivityTest.touchSideBarFirst(ContractSelActivity.class,
                waitForStarted(leader));
        ListView contacts = picker.findViewById(R.id.country_lvcountry);
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);

        // a teacher of 月亮幼儿园 sees its one manager
        logInAs("13800000042");
        ClassesManagerActivity manager = start(ClassesManagerActivity.class, new Intent());
        ListView managers = manager.findViewById(R.id.lvManager);
        waitFor(() -> managers.getAdapter() != null && managers.getAdapter().getCount() == 1);
        assertEquals("周园长", text(managers.getAdapter().getView(0, null, managers), R.id.tvLeaderName));
    }

    @Test
    public void aKindergartenWithoutClassesCanAddOne() {
        logInAs("13800000047");
        ClassesManagerActivity manager = start(ClassesManagerActivity.class, new Intent());
        // For a kindergarten with no classes, the test waits for the content view to become
        // visible rather than for an adapter, and then expects zero groups.
        waitFor(() -> manager.findViewById(R.id.svContent).getVisibility() == View.VISIBLE);
        assertEquals(0, classes(manager).getGroupCount());
        // Type row 0 is the first entry in the class-type list.
        addClass(manager, 0, "托一班");
        waitFor(() -> classes(manager).getGroupCount() == 1);
    }
}
