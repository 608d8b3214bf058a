/*
 * Robolectric tests of the rules and branches the safety screens enforce, each logging in as one
 * account. Each test starts an activity with the base class's start helper and then, where a
 * screen launches another, starts the next screen by hand from the intent that waitForStarted
 * returns. They cover four things: the not-a-hazard tab and the detail it opens, three forms
 * refusing to go on without input, a problem mark that resets when its hazard form is left, and
 * the colours of the rectify tabs. listHolding is polled until the pager's pages hold their rows.
 */
package com.telnorix.risk.activity.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.hiddendanger.DangerFindActivity;
import com.telnorix.risk.activity.hiddendanger.HiddenRectifiedActivity;
import com.telnorix.risk.activity.hiddendanger.HiddenRectifingActivity;
import com.telnorix.risk.activity.hiddendanger.NewDangerActivity;
import com.telnorix.risk.activity.hiddendanger.NewfindingActivity;
import com.telnorix.risk.activity.securitycheck.SecurityProjectCheckActivity;
import com.telnorix.risk.model.hiddendanger.DangerBean;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The checks and branches the safety jobs rest on. */
public class SafetyRulesTest extends SafetyTestCase {

    @Test
    public void theNotAHazardTabOpensADetailWithTheReasonAndNoRectifySection() {
        logInAs("13800000001");
        DangerFindActivity find = start(DangerFindActivity.class, new Intent());
        // This tab moves the pager to page index 2, which the assertion below pins.
        click(find, R.id.danger_find_nothiddem);
        ViewPager pager = find.findViewById(R.id.actvity_attend_pager);
        assertEquals(2, pager.getCurrentItem());
        ListView[] found = new ListView[1];
        // The one-element array lets the lambda hand back the list it found, because a lambda can
        // only capture effectively final locals. waitFor repeats the search until some page's
        // adapter holds h08.
        waitFor(() -> (found[0] = listHolding(pager, "h08")) != null);
        ListView list = found[0];
        // Every row on the page must have htype "4", so the tab filters by type rather than merely
        // happening to show h08.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals("4", ((DangerBean) list.getAdapter().getItem(i)).getHtype());
        }
        int row = 0;
        // There is no bound check, which is fine because listHolding has already proved that h08
        // is in this adapter.
        while (!"h08".equals(((DangerBean) list.getAdapter().getItem(row)).getHid())) {
            row++;
        }
        // The view is null and the position and id are both the row index. The list's item
        // listener then starts the detail screen, and waitForStarted captures that intent.
        list.performItemClick(null, row, row);
        Intent detailIntent = waitForStarted(find);
        assertEquals("4", detailIntent.getStringExtra("htype"));
        // The detail screen is started from the captured intent, so it receives exactly the extras
        // the list put in it, including htype "4".
        HiddenRectifiedActivity detail = start(HiddenRectifiedActivity.class, detailIntent);
        // The type label being filled shows that the detail data has loaded, so the visibility
        // checks below run on a populated screen.
        waitFor(() -> "不影响安全".equals(text(detail, R.id.txtrectifertype)));
        assertEquals("请输入不是隐患的原因", text(detail, R.id.txthtype));
        // For type "4" both the rectify section and the rectifier label are GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_rectify).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.txtrectifer).getVisibility());
    }

    @Test
    public void formsRefuseToGoOnWithoutTheirInput() {
        logInAs("13800000001");
        // With no content and no picture, the publish button only toasts and the screen stays
        // open.
        NewDangerActivity publish = start(NewDangerActivity.class, new Intent());
        click(publish, R.id.title_right);
        assertEquals("请输入内容或发布图片", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());

        // The form gets the extras it reads, with an empty image array so it has no photos.
        HiddenRectifingActivity rectify = start(HiddenRectifingActivity.class, new Intent().putExtra("time", "2026-12-03 08:30")
                .putExtra("title", "插座外露").putExtra("hiddenimgs", new String[0]).putExtra("hid", "h03").putExtra("gid", "Gh03"));
        // Whitespace-only text counts as empty: the submit button toasts instead of finishing.
        type(rectify, R.id.etcontent, "  ");
        click(rectify, R.id.titleview_btnRight);
        assertEquals("整改记录", ShadowToast.getTextOfLatestToast());
        assertFalse(rectify.isFinishing());

        SecurityProjectCheckActivity projects = start(SecurityProjectCheckActivity.class, new Intent()
                .putExtra("areaid", "A1").putExtra("areaname", "大门").putExtra("date", "2026-12-01"));
        ListView list = projects.findViewById(R.id.lv_security_areacheck_list);
        // This waits until both project rows of the area are laid out. While none has been marked,
        // the finish button refuses with a toast and stays enabled, but back still closes the
        // screen.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        click(projects, R.id.btn_security_classcheck_finish);
        assertEquals("还没有进行安全检查，不能进行检查完成操作。", ShadowToast.getTextOfLatestToast());
        assertTrue(projects.findViewById(R.id.btn_security_classcheck_finish).isEnabled());
        click(projects, R.id.iv_common_back);
        assertTrue(projects.isFinishing());
    }

    @Test
    public void aProblemLeftWithoutAHazardGoesBackToNormal() {
        logInAs("13800000001");
        SecurityProjectCheckActivity projects = start(SecurityProjectCheckActivity.class, new Intent()
                .putExtra("areaid", "A1").putExtra("areaname", "大门").putExtra("date", "2026-12-02"));
        ListView list = projects.findViewById(R.id.lv_security_areacheck_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // Row 1 is the second project. Marking it a problem starts the hazard form instead of just
        // checking the button.
        View row = list.getChildAt(1);
        row.findViewById(R.id.rb_security_projectcheck_item_problem).performClick();
        Intent form = waitForStarted(projects);
        NewDangerActivity danger = start(NewDangerActivity.class, form);
        // Leaving the form by its back button sets result code 100 without filing a hazard.
        click(danger, R.id.title_back);
        assertEquals(100, Shadows.shadowOf(danger).getResultCode());
        // The result is handed to the project screen by hand. After that, the row is back to
        // normal and its problem button stays enabled, unlike a filed hazard, which locks it.
        Shadows.shadowOf(projects).receiveResult(form, 100, Shadows.shadowOf(danger).getResultIntent());
        assertTrue(((RadioButton) row.findViewById(R.id.rb_security_projectcheck_item_yes)).isChecked());
        assertFalse(((RadioButton) row.findViewById(R.id.rb_security_projectcheck_item_problem)).isChecked());
        assertTrue(row.findViewById(R.id.rb_security_projectcheck_item_problem).isEnabled());
    }

    @Test
    public void theRectifyTabsMarkTheChosenOne() {
        logInAs("13800000001");
        NewfindingActivity tabs = start(NewfindingActivity.class, new Intent());
        // The chosen tab's text turns to rgb(255, 90, 52) and the other two tabs turn black.
        click(tabs, R.id.classmembers_tv_removing);
        assertEquals(Color.rgb(255, 90, 52), ((TextView) tabs.findViewById(R.id.classmembers_tv_removing)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) tabs.findViewById(R.id.hidden_tv_newfind)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) tabs.findViewById(R.id.hidden_tv_removed)).getCurrentTextColor());
    }

    /**
     * Walks the pager's current child pages and returns the first list_topiccontent list whose
     * adapter holds a DangerBean with this hid. It skips pages whose list or adapter is not set
     * yet and returns null when nothing matches, so callers can poll it until the rows arrive.
     */
    static ListView listHolding(ViewPager pager, String hid) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.list_topiccontent);
            for (int j = 0; list != null && list.getAdapter() != null && j < list.getAdapter().getCount(); j++) {
                if (hid.equals(((DangerBean) list.getAdapter().getItem(j)).getHid())) {
                    return list;
                }
            }
        }
        return null;
    }
}
