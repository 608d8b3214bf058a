/*
 * Drives the hazard-found screens against a backend whose rows the assertions read back. The tests
 * cover publishing a hazard with a gallery photo and a camera photo, paging the first tab's list
 * to its end, and opening a row's detail. They also list one chart bucket's hazards, retry a next
 * page whose request failed, and destroy a count list while its reply is held back. Each test logs
 * in and starts every screen from the intent the previous screen fired. It then waits on adapter
 * or backend state instead of fixed delays. Two tests change process-wide static state: the
 * AsyncTask executor and WebServicesTools.URL.
 */
package com.telnorix.risk.activity.safety;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.view.HorizontalListView;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.hiddendanger.DangerFindActivity;
import com.telnorix.risk.activity.hiddendanger.HDangerCountListActivity;
import com.telnorix.risk.activity.hiddendanger.HiddenRectifiedActivity;
import com.telnorix.risk.activity.hiddendanger.NewDangerActivity;
import com.telnorix.risk.adapters.hiddendanger.PublishImageAdapter;
import com.telnorix.risk.model.FileHelper;
import com.telnorix.risk.webservices.WebServicesTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 21 and 23: hazards found (lists, detail, publishing with photos), the count list. */
public class DangerFindTest extends SafetyTestCase {

    @Test
    public void publishAHazardWithPhotosThenPageTheListToItsEnd() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_hiddentroublefound);
        DangerFindActivity find = start(DangerFindActivity.class, waitForStarted(main));
        // The pager's first child holds the first tab's list, and its first page is expected to
        // hold 5 rows before anything else happens.
        ListView list = (ListView) ((ViewPager) find.findViewById(R.id.actvity_attend_pager)).getChildAt(0)
                .findViewById(R.id.list_topiccontent);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

        // publish: text and two photos, one from the gallery, one from the camera
        click(find, R.id.title_right);
        Intent publishIntent = waitForStarted(find);
        NewDangerActivity publish = start(NewDangerActivity.class, publishIntent);
        type(publish, R.id.et_newtopic_content, "厨房灭火毯缺失");
        addPhotoFromGallery(publish, "g.png");
        // External storage is marked mounted before the add-photo click, and item 0 of the chooser
        // dialog is the one that fires the image-capture intent asserted below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(publish, R.id.iv_add);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = waitForStarted(publish);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The image goes to the temp file in the cache path, and the camera result carries null
        // data, so the photo can reach the adapter only through that file.
        image(FileUtils.getSaveFile(FileUtils.getSavePath("beian/cache"), "temp"));
        Shadows.shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        PublishImageAdapter photos = (PublishImageAdapter) ((HorizontalListView) publish
                .findViewById(R.id.list_newtopic_pic)).getAdapter();
        // Both photos must reach upload state 1 before publish is tapped, so that the stored row
        // can be checked for both file names.
        waitFor(() -> photos.getCount() == 2 && photos.getList().stream().allMatch(f -> f.getUploadState() == 1));
        click(publish, R.id.title_right);
        waitFor(publish::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(publish).getResultCode());
        // The new hazard's row is found by its content column, and its files array must name each
        // uploaded photo.
        JSONObject stored = backend.row("hdangers", "HCONTENT", "厨房灭火毯缺失");
        assertEquals(2, stored.getJSONArray("files").size());
        for (FileHelper f : photos.getList()) {
            assertTrue(stored.getJSONArray("files").toString().contains(f.getFile().getName()));
        }

        // back in the list: the tab is reloaded with the new hazard on top, then paged to its end
        Shadows.shadowOf(find).receiveResult(publishIntent, Activity.RESULT_OK, null);
        waitFor(() -> "厨房灭火毯缺失".equals(text(list.getAdapter().getView(0, null, list), R.id.hdangercount_tvContent)));
        // This counts hazards whose HTYPE is -1 or 0, the states this tab lists. For example, 8
        // such rows give 5 rows on the first page and 8 after one scroll, and a second scroll then
        // shows the last-page toast.
        int unrectified = 0;
        for (Object o : backend.table("hdangers")) {
            String state = ((JSONObject) o).getString("HTYPE");
            unrectified += "-1".equals(state) || "0".equals(state) ? 1 : 0;
        }
        // A final copy is needed because the lambda below can't capture the mutable counter.
        final int total = unrectified;
        scrollToEnd(list);
        // The min with 10 caps the count at two pages of 5.
        waitFor(() -> list.getAdapter().getCount() == Math.min(total, 10));
        scrollToEnd(list);
        assertEquals("已经到最后一页了", ShadowToast.getTextOfLatestToast());

        // a row opens the detail with the hazard's extras
        list.performItemClick(null, 0, 0);
        // The click fires the detail intent, and its extras carry the hazard's title and photo
        // URLs.
        Intent detail = waitForStarted(find);
        assertEquals(HiddenRectifiedActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("厨房灭火毯缺失", detail.getStringExtra("title"));
        assertEquals(2, detail.getStringArrayExtra("hiddenimgs").length);
        // its photos, as the detail loads them, are the uploaded files
        for (String url : detail.getStringArrayExtra("hiddenimgs")) {
            // Each photo URL must point under the backend's files path, and the bytes served there
            // must equal the cache file of the same name, so the upload kept the content.
            assertTrue(url, url.startsWith(backend.url() + "/files/"));
            assertArrayEquals(Files.readAllBytes(FileUtils.getSaveFile("beian/cache", new File(url).getName()).toPath()),
                    new URL(url).openStream().readAllBytes());
        }
        // Starting the detail with these extras checks that it can load them.
        start(HiddenRectifiedActivity.class, detail);
    }

    @Test
    public void aChartBucketListsItsHazardsAndOpensOne() throws Exception {
        logInAs("13800000002");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_hiddentroubleStatistics);
        Intent webIntent = waitForStarted(main);
        // The statistics entry opens a web view on the chart page instead of a native screen.
        assertEquals("http://app.example/phone/hDangerChartPhone.action", webIntent.getStringExtra("url"));
        NewWebActivity web = start(NewWebActivity.class, webIntent);
        // This calls the page's JS bridge with the HTYPE code, the bucket title and the month, the
        // same three values the last test passes as the count list's extras.
        js(web.findViewById(R.id.webview), "gotohdangercountlist", "GoToHDangerCountList", "0", "整改中", "2026-12");
        HDangerCountListActivity count = start(HDangerCountListActivity.class, waitForStarted(web));
        assertEquals("整改中", text(count, R.id.titleview_tvTitle));
        ListView list = count.findViewById(R.id.hdangercountlist_lstHDanger);
        waitFor(() -> list.getAdapter() != null);
        // The expected count is the rows with HTYPE 0 in that month. For example, two such rows
        // must give an adapter count of 2.
        int rectifying = 0;
        for (Object o : backend.table("hdangers")) {
            JSONObject h = (JSONObject) o;
            rectifying += "0".equals(h.getString("HTYPE")) && h.getString("TIME").startsWith("2026-12") ? 1 : 0;
        }
        assertEquals(rectifying, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent detailIntent = waitForStarted(count);
        // The detail intent keeps the bucket's HTYPE, and its hid is used to read the hazard's row
        // for the rectifier name.
        assertEquals("0", detailIntent.getStringExtra("htype"));
        JSONObject hazard = backend.row("hdangers", "HID", detailIntent.getStringExtra("hid"));
        HiddenRectifiedActivity detail = start(HiddenRectifiedActivity.class, detailIntent);
        waitFor(() -> hazard.getString("RESPONUSERNAME")
                .equals(text(detail, R.id.txtrectifer)));
        // For a hazard still being rectified, the detail hides the rectify section.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_rectify).getVisibility());
    }

    @Test
    public void aNextPageThatFailsToComeCanBeAskedForAgain() {
        logInAs("13800000001");
        DangerFindActivity find = start(DangerFindActivity.class, new Intent());
        ListView list = (ListView) ((ViewPager) find.findViewById(R.id.actvity_attend_pager)).getChildAt(0)
                .findViewById(R.id.list_topiccontent);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        String url = WebServicesTools.URL;
        // A closed local port makes the next-page request fail. The wait below checks that the
        // failure path closes the loading dialog.
        WebServicesTools.URL = "http://127.0.0.1:1";
        scrollToEnd(list);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The URL is restored before the second scroll, which must send the request again instead
        // of treating the page as loaded or still pending.
        WebServicesTools.URL = url;
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() > 5);
    }

    @Test
    public void leavingTheCountListBeforeItsReplyTakesItsDialogAlong() {
        logInAs("13800000002");
        List<Runnable> held = new ArrayList<>();
        // Tasks are collected and not run, so no reply has arrived when the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<HDangerCountListActivity> count = Robolectric.buildActivity(HDangerCountListActivity.class,
                new Intent().putExtra("value", "0").putExtra("valuename", "整改中").putExtra("finddatetime", "2026-12")).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the screen must dismiss the loading dialog it opened.
        count.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // the reply still comes
        held.forEach(Runnable::run);
        waitFor(() -> true);
    }
}
