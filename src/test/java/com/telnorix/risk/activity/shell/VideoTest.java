package com.telnorix.risk.activity.shell;

import static com.telnorix.risk.activity.shell.Shell.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.VideoGameDetailActivity;
import com.telnorix.risk.activity.VideoGameListActivity;
import com.telnorix.risk.control.videoplay.PlayVideoActivity;

import org.junit.Test;

public class VideoTest extends AppTestCase {

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    @Test
    public void gamesListInRowsOfTwoOpensTheDetailWithItsPlayer() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_childparadise);
        VideoGameListActivity list = start(VideoGameListActivity.class, waitForStarted(main));
        ViewGroup rows = list.findViewById(R.id.ll_video_list);
        waitFor(() -> rows.getChildCount() > 0);

        // three games: two rows, the last one with its right half hidden
        assertEquals(2, rows.getChildCount());
        assertEquals("防溺水", text(rows.getChildAt(0), R.id.tv_video_item_title_right));
        assertEquals("防火", text(rows.getChildAt(1), R.id.tv_video_item_title_left));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ll_video_item_right).getVisibility());
        // each thumbnail is loaded, from the app's host (the stand-in, through the proxy setting)
        for (String name : new String[] {"road", "water", "fire"}) {
            waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                    .anyMatch(k -> k.startsWith("http://admin.videoportal.example/video/" + name + ".png_")));
        }

        rows.getChildAt(0).findViewById(R.id.tv_video_item_right).performClick();
        Intent open = waitForStarted(list);
        assertEquals("/video/water.mp4", open.getStringExtra("path"));
        VideoGameDetailActivity detail = start(VideoGameDetailActivity.class, open);
        assertEquals("防溺水", text(detail.findViewById(R.id.ll_videodetail), R.id.tv_game_name_d));
        assertEquals("不去河边玩水", text(detail.findViewById(R.id.ll_videodetail), R.id.tv_gamecontent_d));
        waitFor(() -> detail.findViewById(R.id.ll_videodetail).getVisibility() == View.VISIBLE);

        // full screen hides the header; back leaves full screen first; the arrow leaves the screen
        click(detail, R.id.btnFull_vd);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_common_head).getVisibility());
        detail.onBackPressed();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_common_head).getVisibility());
        click(detail, R.id.iv_common_back);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void playVideoBridgeOpensThePlayerWithItsDetailPage() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        js(main.findViewById(R.id.webview), "rpe", "PlayVideo", "http://admin.riskportal.example/video/road.mp4",
                "http://app.example/phone/videodetail.action?id=v1", "0");
        PlayVideoActivity player = start(PlayVideoActivity.class, waitForStarted(main));
        assertEquals("http://app.example/phone/videodetail.action?id=v1", lastUrl(player.findViewById(R.id.webView_video)));
        assertTrue(!player.findViewById(R.id.skbProgress).isEnabled()); // not bought: no seeking
        assertEquals(View.VISIBLE, player.findViewById(R.id.BuyLinearLayout).getVisibility()); // and the buy layer
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
