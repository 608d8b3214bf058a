package com.telnorix.risk.activity.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.view.HorizontalListView;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.hiddendanger.DangerFindActivity;
import com.telnorix.risk.activity.hiddendanger.HiddenRectifiedActivity;
import com.telnorix.risk.activity.hiddendanger.NewDangerActivity;
import com.telnorix.risk.adapters.hiddendanger.PublishImageAdapter;
import com.telnorix.risk.model.FileHelper;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import device.GalleryStandIn;

/** Job 21: hazards found, three paged lists, the detail, publishing a hazard with photos. */
public class DangerFindTest extends AppTestCase {

    @Test
    public void publishAHazardWithPhotosThenPageTheListToItsEnd() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_hiddentroublefound);
        DangerFindActivity find = start(DangerFindActivity.class, waitForStarted(main));
        ListView list = (ListView) ((ViewPager) find.findViewById(R.id.actvity_attend_pager)).getChildAt(0)
                .findViewById(R.id.list_topiccontent);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

        // publish: text and two photos, one from the gallery, one from the camera
        click(find, R.id.title_right);
        Intent publishIntent = waitForStarted(find);
        NewDangerActivity publish = start(NewDangerActivity.class, publishIntent);
        ((EditText) publish.findViewById(R.id.et_newtopic_content)).setText("厨房灭火毯缺失");
        click(publish, R.id.iv_add);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = waitForStarted(publish);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(publish).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(GalleryStandIn.add(image(new File(publish.getCacheDir(), "g.png")))));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(publish, R.id.iv_add);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = waitForStarted(publish);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        image(FileUtils.getSaveFile(FileUtils.getSavePath("beian/cache"), "temp"));
        Shadows.shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        PublishImageAdapter photos = (PublishImageAdapter) ((HorizontalListView) publish
                .findViewById(R.id.list_newtopic_pic)).getAdapter();
        waitFor(() -> photos.getCount() == 2 && photos.getList().stream().allMatch(f -> f.getUploadState() == 1));
        click(publish, R.id.title_right);
        waitFor(publish::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(publish).getResultCode());
        JSONObject stored = backend.row("hdangers", "HCONTENT", "厨房灭火毯缺失");
        assertEquals(2, stored.getJSONArray("files").size());
        for (FileHelper f : photos.getList()) {
            assertTrue(stored.getJSONArray("files").toString().contains(f.getFile().getName()));
        }

        // back in the list: the tab is reloaded with the new hazard on top, then paged to its end
        Shadows.shadowOf(find).receiveResult(publishIntent, Activity.RESULT_OK, null);
        waitFor(() -> "厨房灭火毯缺失".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.hdangercount_tvContent)).getText().toString()));
        int unrectified = 0;
        for (Object o : backend.table("hdangers")) {
            String state = ((JSONObject) o).getString("HTYPE");
            unrectified += "-1".equals(state) || "0".equals(state) ? 1 : 0;
        }
        final int total = unrectified;
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == Math.min(total, 10));
        scrollToEnd(list);
        assertEquals("已经到最后一页了", ShadowToast.getTextOfLatestToast());

        // a row opens the detail with the hazard's extras
        list.performItemClick(null, 0, 0);
        Intent detail = waitForStarted(find);
        assertEquals(HiddenRectifiedActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("厨房灭火毯缺失", detail.getStringExtra("title"));
        assertEquals(2, detail.getStringArrayExtra("hiddenimgs").length);
        start(HiddenRectifiedActivity.class, detail);
    }

    static File image(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Scrolls the list to its last row and lets it come to rest, as a finger would. */
    static void scrollToEnd(ListView list) {
        int count = list.getAdapter().getCount();
        list.setSelection(count - 1);
        waitFor(() -> true);
        AbsListView.OnScrollListener l = Shadows.shadowOf(list).getOnScrollListener();
        l.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), count);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> true);
    }
}
