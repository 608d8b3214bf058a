/*
 * Walks one hazard through the rectify workflow against the backend rows. It identifies a new find
 * with a newly added type and a rectifier from the contact list, records the rectification with a
 * photo, and views the rectified record and its photo in the album. Other tests check the identify
 * form's input checks and the no-hazard reason path. They also check that a tab switch and a
 * result arriving before the first reply keep each tab's rows apart, and that a recycled row view
 * loses the project tag. The last test checks that destroying the tab screen dismisses its loading
 * dialog. The position helper finds a hazard's row by HID, and waitForTypes reads the identify
 * screen's type dialog through reflection.
 */
package com.telnorix.risk.activity.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bravotix.android.common.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.community.MyAlbumActivity;
import com.telnorix.risk.activity.hiddendanger.HiddenContactActivity;
import com.telnorix.risk.activity.hiddendanger.HiddenIdentifyActivity;
import com.telnorix.risk.activity.hiddendanger.HiddenRectifiedActivity;
import com.telnorix.risk.activity.hiddendanger.HiddenRectifingActivity;
import com.telnorix.risk.activity.hiddendanger.NewfindingActivity;
import com.telnorix.risk.adapters.hiddendanger.PublishImageAdapter;
import com.telnorix.risk.model.hiddendanger.HiddenDangerModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** Job 22: the rectify workflow, new find -> identified -> rectifying -> rectified. */
public class HiddenRectifyTest extends SafetyTestCase {

    @Test
    public void identifyAHazardRectifyItAndSeeTheRecord() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_hiddentroubleRectify);
        NewfindingActivity tabs = start(NewfindingActivity.class, waitForStarted(main));
        ListView list = tabs.findViewById(R.id.hidden_lv_context);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // While the new-finds tab has rows, its red marker is shown.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.imgred).getVisibility());
        // The hazard is tracked by HID, because its row moves between tabs and positions as its
        // state changes.
        String hid = ((HiddenDangerModel) list.getAdapter().getItem(0)).mHid;

        // identify: a type picked in the dialog after adding one (a taken name refused), a rectifier from the org
        list.performItemClick(null, 0, 0);
        Intent identifyIntent = waitForStarted(tabs);
        HiddenIdentifyActivity identify = start(HiddenIdentifyActivity.class, identifyIntent);
        waitForTypes(identify);
        click(identify, R.id.imgforward);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView types = dialog.findViewById(R.id.lsthiddentype);
        int typeCount = types.getAdapter().getCount();
        // btnAdd is clicked before and after each name is typed. The first name already exists, so
        // the toast must appear and the type list must not grow.
        dialog.findViewById(R.id.btnAdd).performClick();
        type(dialog, R.id.edTypeName, "设施设备");
        dialog.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> "类型名称已存在".equals(ShadowToast.getTextOfLatestToast()));
        // The nanoTime suffix keeps the new type name unused across runs against the same backend.
        String newType = "防溺水" + System.nanoTime();
        dialog.findViewById(R.id.btnAdd).performClick();
        type(dialog, R.id.edTypeName, newType);
        dialog.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> types.getAdapter().getCount() == typeCount + 1);
        // The added type is appended at index typeCount, and clicking that index selects it into
        // the type field.
        types.performItemClick(null, typeCount, 0);
        assertEquals(newType, text(identify, R.id.edttype));

        click(identify, R.id.imgContacts);
        Intent contactIntent = waitForStarted(identify);
        HiddenContactActivity contacts = start(HiddenContactActivity.class, contactIntent);
        ListView users = contacts.findViewById(R.id.country_lvcountry);
        waitFor(() -> users.getAdapter() != null);
        // Every row whose title matches the rectifier's name is selected, because the loop has no
        // break.
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            View row = users.getAdapter().getView(i, null, users);
            if ("李园长".equals(text(row, R.id.title))) {
                row.findViewById(R.id.ll_constact).performClick();
            }
        }
        click(contacts, R.id.titleview_btnRight);
        // The contact screen's result intent is handed back to identify with result code 100,
        // which fills the contact field.
        Shadows.shadowOf(identify).receiveResult(contactIntent, 100, Shadows.shadowOf(contacts).getResultIntent());
        assertEquals("李园长", text(identify, R.id.edtContact));
        click(identify, R.id.titleview_btnRight);
        // Result code 900 is what the identify screen returns on saving, and it is forwarded to
        // the tabs below.
        assertEquals(900, Shadows.shadowOf(identify).getResultCode());
        JSONObject hazard = backend.row("hdangers", "HID", hid);
        // HTYPE 0 marks the hazard as being rectified. The row also stores the rectifier's name,
        // the rectifier's user id from the users table, and the chosen type name.
        waitFor(() -> "0".equals(hazard.getString("HTYPE")));
        assertEquals("李园长", hazard.getString("RESPONUSERNAME"));
        assertEquals(backend.row("users", "username", "李园长").getString("userid"), hazard.getString("RESPONUSERID"));
        assertEquals(newType, hazard.getString("HTNAME"));
        Shadows.shadowOf(tabs).receiveResult(identifyIntent, 900, Shadows.shadowOf(identify).getResultIntent());
        // Once the result reaches the tabs, the identified hazard is gone from the new-finds list.
        assertEquals(-1, position(list, hid));

        // rectifying: the record with a photo
        click(tabs, R.id.classmembers_tv_removing);
        // Positions differ per tab, so the hazard's row is looked up again after the switch.
        waitFor(() -> position(list, hid) >= 0);
        list.performItemClick(null, position(list, hid), 0);
        Intent rectifyIntent = waitForStarted(tabs);
        HiddenRectifingActivity rectify = start(HiddenRectifingActivity.class, rectifyIntent);
        waitFor(() -> "李园长".equals(text(rectify, R.id.txtrectifer)));
        assertEquals(newType, text(rectify, R.id.txtrectifertype));
        addPhotoFromGallery(rectify, "r.png");
        PublishImageAdapter photos = (PublishImageAdapter) ((HorizontalListView) rectify
                .findViewById(R.id.list_rectifing_pic)).getAdapter();
        waitFor(() -> photos.getCount() == 1 && photos.getList().get(0).getUploadState() == 1);
        type(rectify, R.id.etcontent, "已加固扶手");
        click(rectify, R.id.titleview_btnRight);
        assertEquals(900, Shadows.shadowOf(rectify).getResultCode());
        // Saving a rectification moves HTYPE to 5 and stores the one photo in rfiles.
        waitFor(() -> "5".equals(hazard.getString("HTYPE")));
        assertEquals(1, hazard.getJSONArray("rfiles").size());

        // rectified: the record and its photo, which opens in the album
        click(tabs, R.id.hidden_tv_removed);
        waitFor(() -> position(list, hid) >= 0);
        list.performItemClick(null, position(list, hid), 0);
        HiddenRectifiedActivity done = start(HiddenRectifiedActivity.class, waitForStarted(tabs));
        waitFor(() -> "已加固扶手".equals(text(done, R.id.txtrectiferRecoder)));
        assertEquals("李园长", text(done, R.id.txtrectifer));
        assertEquals(View.VISIBLE, done.findViewById(R.id.rectified_img1).getVisibility());
        click(done, R.id.rectified_img1);
        Intent albumIntent = waitForStarted(done);
        assertEquals(1, albumIntent.getStringArrayExtra("pic").length);
        // the photo shows as its thumbnail, which the stand-in serves beside the upload
        String thumb = done.getThumnail(albumIntent.getStringArrayExtra("pic")[0]);
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(thumb + "_")));
        MyAlbumActivity album = start(MyAlbumActivity.class, albumIntent);
        // The album's total reads "/1" because it was given one picture.
        assertEquals("/1", text(album, R.id.album_total));
    }

    @Test
    public void identifyChecksItsInputsAndNoHazardNeedsAReason() throws Exception {
        logInAs("13800000002");
        // The row object is read again after the save, so it shows the changes the backend makes
        // to it.
        JSONObject hazard = backend.row("hdangers", "HID", "h01");
        // The identify screen is started straight from extras, with no list in between.
        Intent intent = new Intent().putExtra("time", "2026-12-01 08:30").putExtra("title", "楼梯扶手松动")
                .putExtra("hiddenimgs", new String[] {"http://admin.example/files/SAFE_HDANGERRESOURCES/h01/rpath/1.jpg"}).putExtra("hid", "h01");
        HiddenIdentifyActivity identify = start(HiddenIdentifyActivity.class, intent);
        waitForTypes(identify);
        // Saving with no type chosen is refused with a toast.
        click(identify, R.id.titleview_btnRight);
        assertEquals("选择隐患类型", ShadowToast.getTextOfLatestToast());
        // The no-hazard option drops the type check but requires a reason, so the screen stays
        // open until one is typed.
        click(identify, R.id.rdUhiddenDanger);
        click(identify, R.id.titleview_btnRight);
        assertEquals("请输入原因", ShadowToast.getTextOfLatestToast());
        assertFalse(identify.isFinishing());
        type(identify, R.id.edtcontent, "扶手已由物业修好");
        click(identify, R.id.titleview_btnRight);
        // The no-hazard path stores HTYPE 4 with the typed reason, and the rectifier name asserted
        // below is still on the row.
        waitFor(() -> "4".equals(hazard.getString("HTYPE")));
        assertEquals("扶手已由物业修好", hazard.getString("REASON"));
        assertEquals("李园长", hazard.getString("RESPONUSERNAME"));
    }

    @Test
    public void eachTabKeepsItsOwnRepliesAndRows() {
        logInAs("13800000001");
        // Giving h06 an area prepares the row-recycling check at the end.
        backend.row("hdangers", "HID", "h06").put("AREANAME", "午睡室");
        List<Runnable> held = new ArrayList<>();
        // The first reply of the new-finds tab is held back, so the steps below happen before it
        // arrives.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        NewfindingActivity tabs = start(NewfindingActivity.class, new Intent());
        // a detail's result reaching the screen made anew before its first reply
        ReflectionHelpers.callInstanceMethod(tabs, "onActivityResult", ClassParameter.from(int.class, 900),
                ClassParameter.from(int.class, 900), ClassParameter.from(Intent.class, new Intent().putExtra("hid", "h01")));
        // the rectifying tab, chosen while the new finds are still on their way
        tabs.findViewById(R.id.classmembers_tv_removing).performClick();
        // The real executor is restored and the held tasks are run in order, so the late new-finds
        // replies land after the switch to the rectifying tab.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        ListView list = tabs.findViewById(R.id.hidden_lv_context);
        waitFor(() -> position(list, "h03") >= 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row shown must be in state 0 even though the new-finds replies came later.
            assertEquals("0", ((HiddenDangerModel) list.getAdapter().getItem(i)).mHType);
        }

        // a row with an area and no project, drawn into the view of one with both
        click(tabs, R.id.hidden_tv_newfind);
        waitFor(() -> position(list, "h06") >= 0 && position(list, "h09") >= 0);
        // h09 has both an area and a project, so it draws both tags.
        View row = list.getAdapter().getView(position(list, "h09"), null, list);
        assertEquals("[大门][消防器材]", text(row, R.id.title));
        // Reusing h09's view for h06, which has no project, must show only the area, so the
        // project tag is cleared when a view is reused.
        row = list.getAdapter().getView(position(list, "h06"), row, list);
        assertEquals("[午睡室]", text(row, R.id.title));
    }

    @Test
    public void leavingTheTabsBeforeTheirReplyTakesTheDialogAlong() {
        logInAs("13800000001");
        ShadowPausedAsyncTask.overrideExecutor(reply -> { }); // the reply comes only after the screen is gone
        ActivityController<NewfindingActivity> tabs = Robolectric.buildActivity(NewfindingActivity.class, new Intent()).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the screen with its reply still pending must dismiss the loading dialog.
        tabs.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    /**
     * Returns the index of the first row whose mHid equals hid, or -1 when none does. Every item
     * is cast to HiddenDangerModel, so hid must be non-null and the adapter must hold only those.
     */
    static int position(ListView list, String hid) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (hid.equals(((HiddenDangerModel) a.getItem(i)).mHid)) {
                return i;
            }
        }
        return -1;
    }

    /** The type dialog can be opened once the org's types have arrived. */
    static void waitForTypes(HiddenIdentifyActivity identify) {
        // The private field names mHtDialog and mTypes are read through reflection. The dialog
        // counts as ready once its types are non-null.
        Object dialog = ReflectionHelpers.getField(identify, "mHtDialog");
        waitFor(() -> ReflectionHelpers.getField(dialog, "mTypes") != null);
    }
}
