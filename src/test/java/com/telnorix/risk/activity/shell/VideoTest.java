/*
 * Drives the video screens under Robolectric: the games list reached from a main-screen tile, the
 * game detail screen with its player, and the player screen opened by the home page's PlayVideo
 * bridge. Each test logs in, then starts each next screen from the intent the previous one
 * launched, so its steps must run in order. The last test feeds the detail screen fake media and a
 * fake surface through Robolectric's shadows. It reaches the detail's MediaPlayer by reflection to
 * check seeking, resuming and release.
 */
package com.telnorix.risk.activity.shell;

import static com.telnorix.risk.activity.shell.Shell.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.VideoGameDetailActivity;
import com.telnorix.risk.activity.VideoGameListActivity;
import com.telnorix.risk.control.videoplay.PlayVideoActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

public class VideoTest extends AppTestCase {

    /**
     * A missing id fails the test with a NullPointerException, and a view that is not a TextView
     * fails it with a ClassCastException.
     */
    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    @Test
    public void gamesListInRowsOfTwoOpensTheDetailWithItsPlayer() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_childparadise);
        // The list is started with the intent the tile click launched, so it gets the extras the
        // app itself sends.
        VideoGameListActivity list = start(VideoGameListActivity.class, waitForStarted(main));
        ViewGroup rows = list.findViewById(R.id.ll_video_list);
        // Rows are added only after the list data arrives, so counting at once could see zero
        // children.
        waitFor(() -> rows.getChildCount() > 0);

        // three games: two rows, the last one with its right half hidden
        assertEquals(2, rows.getChildCount());
        // Row 0 holds the first two games, and its right cell is the second game, the one clicked
        // below.
        assertEquals("防溺水", text(rows.getChildAt(0), R.id.tv_video_item_title_right));
        assertEquals("防火", text(rows.getChildAt(1), R.id.tv_video_item_title_left));
        // Games fill rows two at a time, so three games give two rows with one game left for the
        // second row.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ll_video_item_right).getVisibility());
        // each thumbnail is loaded, from the app's host (the stand-in, through the proxy setting)
        for (String name : new String[] {"road", "water", "fire"}) {
            // The image loader's memory-cache keys are the image URL followed by "_" and a size,
            // so a prefix match finds each thumbnail whatever size it was decoded at; each name is
            // awaited because the loads run in the background.
            waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                    .anyMatch(k -> k.startsWith("http://admin.videoportal.example/video/" + name + ".png_")));
        }

        rows.getChildAt(0).findViewById(R.id.tv_video_item_right).performClick();
        Intent open = waitForStarted(list);
        // The extra is a relative path; the last test shows the detail screen playing it from the
        // risk portal host.
        assertEquals("/video/water.mp4", open.getStringExtra("path"));
        VideoGameDetailActivity detail = start(VideoGameDetailActivity.class, open);
        assertEquals("防溺水", text(detail.findViewById(R.id.ll_videodetail), R.id.tv_game_name_d));
        assertEquals("不去河边玩水", text(detail.findViewById(R.id.ll_videodetail), R.id.tv_gamecontent_d));
        // The detail block becomes visible only after the screen has filled it, so it is awaited
        // rather than asserted.
        waitFor(() -> detail.findViewById(R.id.ll_videodetail).getVisibility() == View.VISIBLE);

        // full screen hides the header; back leaves full screen first; the arrow leaves the screen
        click(detail, R.id.btnFull_vd);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_common_head).getVisibility());
        // In full screen, back only restores the header and leaves the screen open.
        detail.onBackPressed();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_common_head).getVisibility());
        click(detail, R.id.iv_common_back);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void playVideoBridgeOpensThePlayerWithItsDetailPage() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        // Arguments to the "rpe" bridge: the video URL, the detail page for the player's web view,
        // and a flag that is "0" here, which the asserts below tie to the not-bought state.
        js(main.findViewById(R.id.webview), "rpe", "PlayVideo", "http://admin.riskportal.example/video/road.mp4",
                "http://app.example/phone/videodetail.action?id=v1", "0");
        PlayVideoActivity player = start(PlayVideoActivity.class, waitForStarted(main));
        assertEquals("http://app.example/phone/videodetail.action?id=v1", lastUrl(player.findViewById(R.id.webView_video)));
        assertTrue(!player.findViewById(R.id.skbProgress).isEnabled()); // not bought: no seeking
        assertEquals(View.VISIBLE, player.findViewById(R.id.BuyLinearLayout).getVisibility()); // and the buy layer
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theGamePlayerResumesAfterASeekAndAfterTheBackgroundAndEndsWithItsScreen() {
        // a 100 s video; the players act as a phone's do when called in the wrong state
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://admin.riskportal.example/video/water.mp4"),
                new ShadowMediaPlayer.MediaInfo(100000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Thread snapshot taken before the screen starts, so the java.util.Timer thread it
        // creates, named "Timer-" plus a number, is the only new thread with that prefix; get()
        // fails the test if the screen started none.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        VideoGameDetailActivity detail = start(VideoGameDetailActivity.class,
                new Intent().putExtra("path", "/video/water.mp4").putExtra("title", "防溺水"));
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                Shadows.shadowOf((SurfaceView) detail.findViewById(R.id.surfaceView1_vd)).getFakeSurfaceHolder();
        // Robolectric does not create surfaces itself, so the holder's callbacks are fired by hand
        // to let the player attach its display.
        holder.getCallbacks().forEach(c -> c.surfaceCreated(holder));
        click(detail, R.id.btnPlayUrl_vd);
        // Reflection reads the player wrapper's field and then the wrapper's MediaPlayer field;
        // renaming either field breaks this line.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "videoPlayer"), "mediaPlayer");
        waitFor(player::isPlaying);
        // 100 000 ms of media gives 01:40, and position 0 gives 00:00.
        assertEquals("00:00/01:40", text(detail.getWindow().getDecorView(), R.id.tv_msg_vd));

        // a drag of the bar to 30 % plays on from there
        SeekBar bar = detail.findViewById(R.id.skbProgress_vd);
        SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop tracking bracket the change as a finger drag would; the assert below
        // expects a progress of 30 to land at least 30 000 ms into the 100 000 ms video.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30);
        drag.onStopTrackingTouch(bar);
        waitFor(player::isPlaying);
        assertTrue(player.getCurrentPosition() >= 30000);

        // paused, to the background and back: the play button plays on from the same place
        click(detail, R.id.btnPlayUrl_vd);
        // Destroying and recreating the surface stands for the screen going to the background and
        // returning; the player must keep its position across it.
        holder.getCallbacks().forEach(c -> c.surfaceDestroyed(holder));
        holder.getCallbacks().forEach(c -> c.surfaceCreated(holder));
        click(detail, R.id.btnPlayUrl_vd);
        waitFor(player::isPlaying);
        assertTrue(player.getCurrentPosition() >= 30000);

        // the arrow closes the screen; its surface goes and the timer thread and the player with it
        click(detail, R.id.iv_common_back);
        // The surface is destroyed by hand again after back; END is the state a MediaPlayer enters
        // once released.
        holder.getCallbacks().forEach(c -> c.surfaceDestroyed(holder));
        // The Timer thread ending shows the screen also cancelled its timer.
        waitFor(() -> !timer.isAlive());
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(player).getState());
    }
}
