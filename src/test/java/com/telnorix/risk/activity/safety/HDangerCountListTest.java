package com.telnorix.risk.activity.safety;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.hiddendanger.HDangerCountListActivity;
import com.telnorix.risk.activity.hiddendanger.HiddenRectifiedActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import java.lang.reflect.Method;

/** Job 23: the statistics page's bridge opens the hazards of one chart bucket. */
public class HDangerCountListTest extends AppTestCase {

    @Test
    public void aChartBucketListsItsHazardsAndOpensOne() throws Exception {
        logInAs("13800000002");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_hiddentroubleStatistics);
        Intent webIntent = waitForStarted(main);
        assertEquals("http://app.example/phone/hDangerChartPhone.action", webIntent.getStringExtra("url"));
        NewWebActivity web = start(NewWebActivity.class, webIntent);
        Object bridge = Shadows.shadowOf((WebView) web.findViewById(R.id.webview))
                .getJavascriptInterface("gotohdangercountlist");
        Method go = bridge.getClass().getMethod("GoToHDangerCountList", String.class, String.class, String.class);
        go.setAccessible(true);
        go.invoke(bridge, "0", "整改中", "2026-12");
        HDangerCountListActivity count = start(HDangerCountListActivity.class, waitForStarted(web));
        assertEquals("整改中", ((TextView) count.findViewById(R.id.titleview_tvTitle)).getText().toString());
        ListView list = count.findViewById(R.id.hdangercountlist_lstHDanger);
        waitFor(() -> list.getAdapter() != null);
        int rectifying = 0;
        for (Object o : backend.table("hdangers")) {
            JSONObject h = (JSONObject) o;
            rectifying += "0".equals(h.getString("HTYPE")) && h.getString("TIME").startsWith("2026-12") ? 1 : 0;
        }
        assertEquals(rectifying, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent detailIntent = waitForStarted(count);
        assertEquals("0", detailIntent.getStringExtra("htype"));
        JSONObject hazard = backend.row("hdangers", "HID", detailIntent.getStringExtra("hid"));
        HiddenRectifiedActivity detail = start(HiddenRectifiedActivity.class, detailIntent);
        waitFor(() -> hazard.getString("RESPONUSERNAME")
                .equals(((TextView) detail.findViewById(R.id.txtrectifer)).getText().toString()));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_rectify).getVisibility());
    }
}
