package com.telnorix.risk.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.model.TopicContent;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 26: the teacher's class circle. */
public class ClassCircleTest extends CommunityTestCase {

    @Test
    public void pinnedPostOnTopThenLikeCommentDeleteAndPublishSyncedToATopic() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        // the home page's web bridge opens the class circle too
        js(main.findViewById(R.id.webview), "gotoclasscirle", "GoToClassCirle");
        // The web bridge's call only starts the topic list here; the test then reaches the same
        // screen through the tab and its entry.
        assertEquals(TopicListActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        click(main, R.id.tab_jy);
        click(main, R.id.linear_homewold_parent_classring);
        TopicListActivity circle = start(TopicListActivity.class, waitForStarted(main));
        ListView posts = circle.findViewById(R.id.list_topiccontent);
        LinearLayout top = circle.findViewById(R.id.list_topictop);
        // The pinned post is not counted among the five rows. It shows once, above the list.
        waitFor(() -> count(posts) == 5);
        assertEquals(1, top.getChildCount());
        assertEquals("本周五下午开家长会", text(top.getChildAt(0), R.id.top_title));
        scrollToEnd(posts);
        // Scrolling to the end asks for the next page, which holds the sixth post.
        waitFor(() -> count(posts) == 6);

        // the pinned post: like and comment with the class circle's services
        top.getChildAt(0).performClick();
        Intent toDetail = waitForStarted(circle);
        // Type 2 is what a class circle post's detail is opened with; a topic's post gets 1.
        assertEquals(2, toDetail.getIntExtra("type", 0));
        ClassRingDetailActivity detail = start(ClassRingDetailActivity.class, toDetail);
        ListView comments = detail.findViewById(R.id.listview_community_detail_comment);
        waitFor(() -> count(comments) == 0);
        click(detail, R.id.community_detail_like);
        ((EditText) detail.findViewById(R.id.et_classring_replyComment)).setText("收到");
        click(detail, R.id.bt_sendComment);
        waitFor(() -> count(comments) == 1);
        assertTrue(backend.calls.contains("com.telnorix.parent.classcircle.AddClassCircleCommentService"));
        assertEquals(1, backend.rows("postAgrees", "TCCID", "c0").size());
        click(detail, R.id.title_back);
        // Robolectric does not deliver activity results, so the detail's result is handed to the
        // list. This is what updates the pinned post's counts.
        Shadows.shadowOf(circle).receiveResult(toDetail, Shadows.shadowOf(detail).getResultCode(),
                Shadows.shadowOf(detail).getResultIntent());
        TopicContent pinned = (TopicContent) top.getChildAt(0).getTag();
        assertEquals("1", pinned.getLike());
        assertEquals("1", pinned.getComment());

        // a parent's post: the teacher may delete every post of her class circle
        assertEquals("小一班日常第6条", ((TopicContent) posts.getAdapter().getItem(0)).getContent());
        tap(row(posts, 0), R.id.list_topic_del);
        confirm();
        waitFor(() -> count(posts) == 5);
        assertNull(backend.row("posts", "TCCID", "c6"));

        // The balance is read before publishing, so the award of 2 coins can be checked.
        int coins = Integer.parseInt(backend.row("users", "pkey", "k1001").getString("coins"));
        // publish, synced to one of my topics (亲子阅读; the pinned one is not offered)
        circle.findViewById(R.id.title_right).performClick();
        Intent toPublish = waitForStarted(circle);
        NewTopicActivity publish = start(NewTopicActivity.class, toPublish);
        AdapterView<?> sync = publish.findViewById(R.id.list_topictype);
        waitFor(() -> count(sync) == 1);
        tap(row(sync, 0), R.id.topic_choose);
        ((EditText) publish.findViewById(R.id.et_newtopic_content)).setText("今天去春游");
        publish.findViewById(R.id.title_right).performClick();
        waitFor(publish::isFinishing);
        assertEquals("恭喜您获得2个安Q币", ShadowToast.getTextOfLatestToast());
        List<JSONObject> sent = backend.rows("posts", "PUBCONTENT", "今天去春游");
        // One publish writes two posts, in this order: one to class 601, then one to the chosen
        // topic t2.
        assertEquals("class 601, topic t2", sent.get(0).getString("KIND") + " " + sent.get(0).getString("CIRCLE") + ", "
                + sent.get(1).getString("KIND") + " " + sent.get(1).getString("CIRCLE"));
        assertEquals(String.valueOf(coins + 2), backend.row("users", "pkey", "k1001").getString("coins"));

        Shadows.shadowOf(circle).receiveResult(toPublish, Activity.RESULT_OK, null);
        // After publishing, the list reloads from its first page: five rows, with the new post on
        // top.
        waitFor(() -> count(posts) == 5
                && "今天去春游".equals(((TopicContent) posts.getAdapter().getItem(0)).getContent()));
        // The reload still shows the pinned post once and keeps it out of the rows.
        assertEquals(1, top.getChildCount());
    }
}
