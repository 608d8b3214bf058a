package com.telnorix.risk.activity.community;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravotix.android.common.http.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.personcenter.MyTopicActivity;
import com.telnorix.risk.model.TopicContent;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import device.GalleryStandIn;

/** Job 25: topics, a topic's posts, a post's detail, publishing with photos. */
public class TopicsTest extends CommunityTestCase {

    @Test
    public void joinLeaveReadLikeCommentDeleteAndPublishInATopic() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_topiccirle);
        TopicTypeActivity types = start(TopicTypeActivity.class, waitForStarted(main));
        ListView mine = types.findViewById(R.id.listview_mytopic_activity_toptype);
        ListView hot = types.findViewById(R.id.listview_hottopic_activity_toptype);
        waitFor(() -> count(mine) == 2 && count(hot) == 2);
        // The first of my topics shows no join or leave control.
        assertEquals(View.GONE, row(mine, 0).findViewById(R.id.item_topictype_control).getVisibility());

        // join 健康饮食, then leave it again
        tap(row(hot, 1), R.id.item_topictype_control);
        waitFor(() -> count(mine) == 3 && count(hot) == 1);
        assertEquals(2, backend.rows("topicMembers", "pkey", "k1001").size());
        // The joined topic is added at the end of my topics, where leaving it again restores both
        // lists.
        tap(row(mine, 2), R.id.item_topictype_control);
        waitFor(() -> count(mine) == 2 && count(hot) == 2);
        assertEquals(1, backend.rows("topicMembers", "pkey", "k1001").size());

        types.findViewById(R.id.title_text_right).performClick();
        assertEquals(MyTopicActivity.class.getName(), waitForStarted(types).getComponent().getClassName());

        // 亲子阅读: five posts, then the other two at the end of the list
        tapRow(mine, 1);
        TopicListActivity list = start(TopicListActivity.class, waitForStarted(types));
        ListView posts = list.findViewById(R.id.list_topiccontent);
        waitFor(() -> count(posts) == 5);
        scrollToEnd(posts);
        // 7 posts: a first page of 5 and 2 more.
        waitFor(() -> count(posts) == 7);
        scrollToEnd(posts);
        // At the end, scrolling again only toasts that this is the last page.
        assertEquals("已经到最后一页了", ShadowToast.getTextOfLatestToast());

        // the newest post: like, unlike, like; comment; reply; delete one's comment; its picture
        assertEquals(View.GONE, row(posts, 1).findViewById(R.id.list_topic_del).getVisibility());
        tapRow(posts, 0);
        Intent toDetail = waitForStarted(list);
        ClassRingDetailActivity detail = start(ClassRingDetailActivity.class, toDetail);
        ListView comments = detail.findViewById(R.id.listview_community_detail_comment);
        waitFor(() -> count(comments) == 1);
        click(detail, R.id.community_detail_like);
        // p7 already has one like from another user, so each tap moves the count between 1 and 2.
        waitFor(() -> backend.rows("postAgrees", "TCCID", "p7").size() == 2);
        click(detail, R.id.community_detail_like);
        waitFor(() -> backend.rows("postAgrees", "TCCID", "p7").size() == 1);
        click(detail, R.id.community_detail_like);
        waitFor(() -> backend.rows("postAgrees", "TCCID", "p7").size() == 2);

        EditText box = detail.findViewById(R.id.et_classring_replyComment);
        box.setText("我们也在读");
        click(detail, R.id.bt_sendComment);
        waitFor(() -> count(comments) == 2);
        // Replying to a comment puts its author in the hint. The next send stores that name as
        // REPLYUSERNAME.
        tap(row(comments, 1), R.id.item_comment_reply);
        assertEquals("回复 张妈妈", box.getHint().toString());
        box.setText("谢谢推荐");
        click(detail, R.id.bt_sendComment);
        waitFor(() -> count(comments) == 3);
        assertEquals("张妈妈", backend.row("postComments", "CONTENT", "谢谢推荐").getString("REPLYUSERNAME"));
        TextView commentCount = detail.findViewById(R.id.community_detail_comment);
        assertEquals("3", commentCount.getText().toString());
        // Comments are newest first. Row 2 is the other user's comment and cannot be deleted; row
        // 0, this user's reply, can.
        assertEquals(View.GONE, row(comments, 2).findViewById(R.id.item_comment_del).getVisibility());
        tap(row(comments, 0), R.id.item_comment_del);
        confirm();
        waitFor(() -> count(comments) == 2);
        assertEquals("2", commentCount.getText().toString());
        // Deleting one comment lowers both the label and the backend to 2.
        assertEquals(2, backend.rows("postComments", "TCCID", "p7").size());

        GridView pics = detail.findViewById(R.id.list_topic_pic);
        tapRow(pics, 0);
        Intent toAlbum = waitForStarted(detail);
        MyAlbumActivity album = start(MyAlbumActivity.class, toAlbum);
        assertEquals("/1", text(album, R.id.album_total));
        String seeded = toAlbum.getStringArrayExtra("pic")[0];
        // The album loads the seeded picture. The image loader's memory cache keys are the url
        // followed by "_" and the target size.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(seeded + "_")));
        // a row without pictures leaves "pic" out of the album's intent: the album opens empty
        assertEquals("/0", text(start(MyAlbumActivity.class, new Intent().putExtra("position", 0)), R.id.album_total));

        click(detail, R.id.title_back);
        // With the result handed back, row 0 shows the detail's like and comment counts.
        Shadows.shadowOf(list).receiveResult(toDetail, Shadows.shadowOf(detail).getResultCode(),
                Shadows.shadowOf(detail).getResultIntent());
        assertEquals("2", text(row(posts, 0), R.id.item_topiclist_like));
        assertEquals("2", text(row(posts, 0), R.id.item_topiclist_comment));

        // delete one's older post from the list
        assertEquals("p3", ((TopicContent) posts.getAdapter().getItem(4)).getId());
        tap(row(posts, 4), R.id.list_topic_del);
        confirm();
        waitFor(() -> count(posts) == 6);
        assertNull(backend.row("posts", "TCCID", "p3"));

        // publish: one photo from the camera, one from the photo wall
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        list.findViewById(R.id.title_right).performClick();
        Intent toPublish = waitForStarted(list);
        NewTopicActivity publish = start(NewTopicActivity.class, toPublish);
        GridView photos = publish.findViewById(R.id.list_newtopic_pic);
        addPhoto(photos, 0);
        Intent camera = waitForStarted(publish);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera runs, so a real image is written where the app told the camera to save one.
        image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Shadows.shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);

        GalleryStandIn.add(image(new File(publish.getCacheDir(), "gallery/new.jpg")));
        addPhoto(photos, 1);
        Intent toWall = waitForStarted(publish);
        // One photo is already taken, leaving room for 8 more.
        assertEquals(8, toWall.getIntExtra("count", 0));
        PhotoWallActivity wall = start(PhotoWallActivity.class, toWall);
        GridView wallGrid = wall.findViewById(R.id.photo_wall_grid);
        tap(row(wallGrid, 0), R.id.my_image_view);
        TextView done = wall.findViewById(R.id.title_text_right);
        assertEquals("完成(1/8)", done.getText().toString());
        done.performClick();
        assertTrue(Shadows.shadowOf(wall).getResultIntent().getStringArrayListExtra("paths").get(0).endsWith("new.jpg"));
        // The publish screen takes the wall's picks with result code 200.
        Shadows.shadowOf(publish).receiveResult(toWall, 200, Shadows.shadowOf(wall).getResultIntent());

        // Publishing waits until both photos are uploaded. The grid then shows two photo cells
        // with delete controls and the add cell.
        waitFor(() -> backend.table("uploads").size() >= 2 && count(photos) == 3
                && row(photos, 0).findViewById(R.id.item_publish_del).getVisibility() == View.VISIBLE
                && row(photos, 1).findViewById(R.id.item_publish_del).getVisibility() == View.VISIBLE);
        ((EditText) publish.findViewById(R.id.et_newtopic_content)).setText("新书分享");
        publish.findViewById(R.id.title_right).performClick();
        waitFor(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The post goes to the topic whose list it was published from.
        assertEquals("t2", backend.row("posts", "PUBCONTENT", "新书分享").getString("CIRCLE"));
        assertEquals(2, backend.row("posts", "PUBCONTENT", "新书分享").getJSONArray("IMAGEPATH").size());

        Shadows.shadowOf(list).receiveResult(toPublish, Activity.RESULT_OK, null);
        // The list reloads from its first page, with the new post on top.
        waitFor(() -> count(posts) == 5 && "新书分享".equals(
                text(row(posts, 0), R.id.item_topiclist_content)));
        // its pictures, as the list and the album load them, are the uploaded files
        for (String url : ((TopicContent) posts.getAdapter().getItem(0)).getPic()) {
            // Each picture url is served from the backend's files, and its bytes must equal the
            // copy the image loader cached.
            assertTrue(url, url.startsWith(backend.url() + "/files/"));
            assertArrayEquals(Files.readAllBytes(FileUtils.getSaveFile("beian/cache", new File(url).getName()).toPath()),
                    new URL(url).openStream().readAllBytes());
        }
        // 7 again: 7 posts, minus the deleted p3, plus the new one.
        scrollToEnd(posts);
        waitFor(() -> count(posts) == 7);
    }

    /** Taps the add cell, then the choice: 0 camera, 1 photo wall. */
    static void addPhoto(GridView photos, int choice) {
        // The add cell is always the grid's last cell.
        View add = row(photos, count(photos) - 1);
        tap(add, R.id.item_publish_image);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }
}
