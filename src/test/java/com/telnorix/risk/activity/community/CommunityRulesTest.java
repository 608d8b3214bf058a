package com.telnorix.risk.activity.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.personcenter.MyTopicActivity;
import com.telnorix.risk.activity.personcenter.TopicListFragment;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.webservices.WebServicesTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import device.GalleryStandIn;

/** The checks, refusals and paging rules the community screens rest on. */
public class CommunityRulesTest extends CommunityTestCase {

    @Test
    public void joiningATopicThatIsGoneIsRefusedAndTheListsStay() {
        logInAs("13800000001");
        TopicTypeActivity types = start(TopicTypeActivity.class, new Intent());
        ListView mine = types.findViewById(R.id.listview_mytopic_activity_toptype);
        ListView hot = types.findViewById(R.id.listview_hottopic_activity_toptype);
        waitFor(() -> count(mine) == 2 && count(hot) == 2);
        // The topic is removed from the backend after the lists have loaded, so joining the first
        // hot row refers to a topic that is gone.
        backend.table("topicTypes").remove(backend.row("topicTypes", "TID", "t3"));
        tap(row(hot, 0), R.id.item_topictype_control);
        waitFor(() -> types.getString(R.string.controlfailed).equals(ShadowToast.getTextOfLatestToast()));
        // The refused join must leave both lists as they were.
        assertEquals(2, count(mine));
        assertEquals(2, count(hot));
    }

    @Test
    public void publishNeedsTextOrPicturesAndThePhotoWallKeepsToItsCount() throws Exception {
        logInAs("13800000001");
        NewTopicActivity publish = start(NewTopicActivity.class, new Intent());
        publish.findViewById(R.id.title_right).performClick();
        // With neither text nor a picture, the post is refused with a toast.
        assertEquals("请输入内容或发布图片", ShadowToast.getTextOfLatestToast());

        GalleryStandIn.add(image(new File(publish.getCacheDir(), "gallery/a.png")));
        GalleryStandIn.add(image(new File(publish.getCacheDir(), "gallery/b.png")));
        // "count" is how many pictures the wall may still pick. With 1, the second tap is refused.
        Intent toWall = new Intent(publish, PhotoWallActivity.class).putExtra("count", 1);
        PhotoWallActivity wall = start(PhotoWallActivity.class, toWall);
        // Done with nothing picked only toasts.
        wall.findViewById(R.id.title_text_right).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        GridView grid = wall.findViewById(R.id.photo_wall_grid);
        tap(row(grid, 0), R.id.my_image_view);
        tap(row(grid, 1), R.id.my_image_view);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        // The title shows picked out of allowed.
        assertEquals("完成(1/1)", text(wall, R.id.title_text_right));
    }

    @Test
    public void aBlankCommentIsNotSentAndALikeOfAGonePostFails() {
        logInAs("13800000001");
        ClassRingDetailActivity detail = start(ClassRingDetailActivity.class, detailOf("p8", 1));
        waitFor(() -> count((ListView) detail.findViewById(R.id.listview_community_detail_comment)) == 0);
        // The call count is taken here to prove that a comment of spaces sends nothing.
        int calls = backend.calls.size();
        ((EditText) detail.findViewById(R.id.et_classring_replyComment)).setText("  ");
        click(detail, R.id.bt_sendComment);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, backend.calls.size());

        // The post is deleted behind the screen, so the like fails and the network toast shows.
        backend.table("posts").remove(backend.row("posts", "TCCID", "p8"));
        click(detail, R.id.community_detail_like);
        waitFor(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void afterACommentTheNextCommentsPageIsThePageAfterTheFirst() {
        // Twelve comments on p8, one per day, so the first page of 10 leaves a second page.
        for (int i = 1; i <= 12; i++) {
            JSONObject c = new JSONObject();
            c.put("TCCOMID", "x" + i);
            c.put("TCCID", "p8");
            c.put("CONTENT", "评论" + i);
            c.put("CREATETIME", String.format("2026-11-%02d 10:00:00", i));
            backend.table("postComments").add(c);
        }
        logInAs("13800000001");
        ClassRingDetailActivity detail = start(ClassRingDetailActivity.class, detailOf("p8", 1));
        ListView comments = detail.findViewById(R.id.listview_community_detail_comment);
        waitFor(() -> count(comments) == 10);
        ((EditText) detail.findViewById(R.id.et_classring_replyComment)).setText("第十三条");
        click(detail, R.id.bt_sendComment);
        // Sending a comment raises the count label to 13 but does not reload the list, which keeps
        // its 10 rows.
        waitFor(() -> "13".equals(text(detail, R.id.community_detail_comment)));
        assertEquals(10, count(comments));

        // The scroll view is laid out to its full content height, and a move event makes it ask
        // for the next comments page.
        ScrollView scroll = detail.findViewById(R.id.community_scroll);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        scroll.layout(0, 0, 480, scroll.getChildAt(0).getMeasuredHeight());
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        // 13 rows means 10 plus the 3 after the first page. The first page is not fetched again,
        // even though a comment was added since.
        waitFor(() -> count(comments) == 13);
        // Newest first, so the oldest seeded comment is last.
        assertEquals("评论1", ((com.telnorix.risk.model.CommentInfo) comments.getAdapter().getItem(12)).getCommentContent());
    }

    @Test
    public void myTopicsNextPageLostToTheNetworkIsAskedForAgain() {
        // Three copies of c1 raise this user's class posts to 7: a first page of 5 and 2 more.
        for (int i = 1; i <= 3; i++) {
            JSONObject post = (JSONObject) backend.row("posts", "TCCID", "c1").clone();
            post.put("TCCID", "c1" + i);
            backend.table("posts").add(post);
        }
        logInAs("13800000001");
        MyTopicActivity mine = start(MyTopicActivity.class, new Intent());
        List<TopicListFragment> pages = ReflectionHelpers.getField(mine, "listViews");
        waitFor(() -> pages.get(0).getView() != null);
        ListView classPosts = pages.get(0).getView().findViewById(R.id.list_topiccontent);
        waitFor(() -> count(classPosts) == 5);
        // This address refuses connections, so the next page's request fails. Its loading dialog
        // is shown, then dismissed.
        WebServicesTools.URL = "http://127.0.0.1:1";
        scrollToEnd(classPosts);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // With the backend back, the same page must be asked for again and bring the total to 7.
        WebServicesTools.URL = backend.url();
        scrollToEnd(classPosts);
        waitFor(() -> count(classPosts) == 7);
    }

    /** The intent a topic's list gives for one of its posts. */
    private static Intent detailOf(String id, int type) {
        // Opens the list of the post's own topic and taps that post's row. The post must be on the
        // first page, or nothing is tapped.
        TopicListActivity list = start(TopicListActivity.class, new Intent().putExtra("id",
                backend.row("posts", "TCCID", id).getString("CIRCLE")).putExtra("name", "话题").putExtra("state", true));
        ListView posts = list.findViewById(R.id.list_topiccontent);
        waitFor(() -> count(posts) > 0);
        for (int i = 0; i < count(posts); i++) {
            if (id.equals(((TopicContent) posts.getAdapter().getItem(i)).getId())) {
                tapRow(posts, i);
            }
        }
        Intent intent = waitForStarted(list);
        assertEquals(type, intent.getIntExtra("type", 0));
        return intent;
    }
}
