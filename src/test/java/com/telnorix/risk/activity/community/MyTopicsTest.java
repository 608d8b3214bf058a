package com.telnorix.risk.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.personcenter.MyTopicActivity;
import com.telnorix.risk.activity.personcenter.TopicListFragment;
import com.telnorix.risk.model.TopicContent;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Job 27: my topics, the user's own posts of the class circle and of the topics. */
public class MyTopicsTest extends CommunityTestCase {

    @Test
    public void ownPostsOnTwoPagesOpenAndDelete() {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tab_me);
        click(main, R.id.me_mytopic);
        MyTopicActivity mine = start(MyTopicActivity.class, waitForStarted(main));
        assertEquals("我的话题", text(mine, R.id.tv_title));
        // The pages are read from the activity's field: 0 is the class circle, 1 is the topics.
        List<TopicListFragment> pages = ReflectionHelpers.getField(mine, "listViews");
        waitFor(() -> pages.get(0).getView() != null && pages.get(1).getView() != null);
        ListView classPosts = pages.get(0).getView().findViewById(R.id.list_topiccontent);
        ListView topicPosts = pages.get(1).getView().findViewById(R.id.list_topiccontent);
        // This user owns 4 class circle posts and 2 topic posts.
        waitFor(() -> count(classPosts) == 4 && count(topicPosts) == 2);

        // a class circle post: like it, back, the row shows the new count
        tapRow(classPosts, 1);
        Intent toDetail = waitForStarted(mine);
        assertEquals(2, toDetail.getIntExtra("type", 0));
        ClassRingDetailActivity detail = start(ClassRingDetailActivity.class, toDetail);
        click(detail, R.id.community_detail_like);
        waitFor(() -> backend.calls.contains("com.telnorix.parent.classcircle.ClassCircleAgreeService"));
        click(detail, R.id.title_back);
        // The result is handed over by hand. With it, the list row takes the new like count.
        Shadows.shadowOf(mine).receiveResult(toDetail, Shadows.shadowOf(detail).getResultCode(),
                Shadows.shadowOf(detail).getResultIntent());
        assertEquals("1", ((TopicContent) classPosts.getAdapter().getItem(1)).getLike());

        // the topics page: open one's post and delete it there
        click(mine, R.id.topiccircle);
        tapRow(topicPosts, 0);
        toDetail = waitForStarted(mine);
        detail = start(ClassRingDetailActivity.class, toDetail);
        // detail is assigned again above, so the lambda needs this effectively final copy.
        ClassRingDetailActivity opened = detail;
        waitFor(() -> count((ListView) opened.findViewById(R.id.listview_community_detail_comment)) == 1);
        String id = toDetail.getStringExtra("id");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.community_detail_del).getVisibility());
        click(detail, R.id.community_detail_del);
        confirm();
        waitFor(detail::isFinishing);
        // Result code 100 tells the list that the opened post was deleted. The list then drops its
        // row without reloading.
        assertEquals(100, Shadows.shadowOf(detail).getResultCode());
        Shadows.shadowOf(mine).receiveResult(toDetail, 100, Shadows.shadowOf(detail).getResultIntent());
        assertEquals(1, count(topicPosts));
        assertNull(backend.row("posts", "TCCID", id));

        // delete from the list itself
        String first = ((TopicContent) classPosts.getAdapter().getItem(0)).getId();
        tap(row(classPosts, 0), R.id.item_topiclist_del);
        confirm();
        // Deleting from the list removes the row and the backend post.
        waitFor(() -> count(classPosts) == 3);
        assertNull(backend.row("posts", "TCCID", first));
    }
}
