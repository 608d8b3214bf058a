/*
 * Shows the topics of one circle, or of the user's class when started without extras. Pinned
 * topics appear as views in topLayout, and the rest appear in a paged ListView. The presenter
 * receives a type, 1 for a circle or 2 for a class, which also goes into delete requests and into
 * the details screen. A publish button opens NewTopicActivity, and tapping a topic opens
 * ClassRingDetailActivity. Results from those screens either reload the list or update or remove a
 * single topic in place, checking pinned views before the list.
 */
package com.telnorix.risk.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.community.TopicContentListAdapter;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.presenter.community.TopicListInterface;
import com.telnorix.risk.presenter.community.TopicListPresenter;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import java.util.List;

import org.json.JSONArray;

public class TopicListActivity extends BaseActivity implements
        TopicListInterface {
    private TopicListPresenter presenter;
    private Bundle bundle;
    /**
     * Set by onScroll when the last row comes into view and cleared by the idle handler, so each
     * arrival at the bottom triggers at most one load-more attempt.
     */
    private boolean isLastRow;
    /**
     * Taken from the "state" extra, or true when the user has a class id; forwarded to both
     * NewTopicActivity and the details screen.
     */
    private boolean state=false;

    @ViewInject(R.id.list_topiccontent)
    private ListView mListView;
    private TopicContentListAdapter adapter;
    @ViewInject(R.id.list_topictop)
    private LinearLayout topLayout;
    /**
     * Request codes handled in onActivityResult: PUBLISH reloads the list, and DETAILS patches or
     * removes one topic.
     */
    public static final int PUBLISH=200;
    public static final int DETAILS=201;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = this.getIntent().getExtras();
        UserInfo info = new UserInfo(this);
        String id = "";
        // bundle.getString can return null if "istop" is absent, hence the null check before the
        // publish button is added.
        String istopParam ="";
        if (bundle != null) {
            id = bundle.getString("id");
            String name = bundle.getString("name");
            state=bundle.getBoolean("state",false);
            istopParam=bundle.getString("istop");
            setContentViewItem(R.layout.activity_topiclist, name);
        } else {
            // Without extras the title is the user's class name, or a default string when the user
            // has no class id.
            if (!StringUtils.isBlank(info.getClassid())) {
                setContentViewItem(R.layout.activity_topiclist, info.getClassname());
                state=true;
            } else {
                setContentViewItem(R.layout.activity_topiclist,
                        R.string.homeWorld_classring);
            }
        }

        ViewUtils.inject(this);
        presenter = new TopicListPresenter(this);
        presenter.setUserId(info.getPkey());
        if (bundle == null) {
            // Type 2 means the class list and type 1 a circle list; delete() chooses the same
            // numbers from the same bundle check.
            presenter.setId(info.getClassid(), 2);
        } else {
            presenter.setId(id, 1);
        }

        // The publish button is omitted only when "istop" is exactly "1".
        if(istopParam==null||!istopParam.equals("1")) {
            rightBtnClick(R.drawable.publish, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TopicListActivity.this, NewTopicActivity.class);
                    // Without extras no "circleId" is passed, so NewTopicActivity starts in its
                    // class mode.
                    if (bundle != null) {
                        Bundle bundleNewTopic = new Bundle();
                        bundleNewTopic.putString("circleId", bundle.getString("id"));
                        bundleNewTopic.putBoolean("state",state);
                        intent.putExtras(bundleNewTopic);
                    }
                    // A successful post reloads the list.
                    startActivityForResult(intent, PUBLISH);
                }
            });
        }
        adapter = new TopicContentListAdapter(this);
        // The adapter is attached to the ListView later, in initList.
        adapter.setIsClassCircle(bundle == null);
        configListView();
    }

    private void configListView() {

        mListView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @SuppressWarnings("rawtypes")
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        JumpToDetails(adapter.getItem(position));
                    }
                });
        adapter.setBtnClickListener(new TopicContentListAdapter.BtnClickListener() {

            @Override
            public void del(int postion) {
                delete(postion);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * OnScrollStateChangedListener -- implement the interface
             * AbsListView.OnScrollListener
             */

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // when listview finished scrolling and the last item is shown
                if (scrollState == SCROLL_STATE_IDLE && isLastRow
                        && mListView.getLastVisiblePosition() == (adapter.getCount() - 1)) {
                    // isLastRow is always true here, so this clears it until onScroll sees the
                    // bottom again.
                    isLastRow = !isLastRow;
                    // More pages are requested only while fewer items are loaded than the server's
                    // total; for example, 20 of 45 triggers getMore, while 45 of 45 shows the
                    // last-page toast.
                    if (adapter.getCount() < presenter.getDataCount()) {
                        presenter.getMore();
                    } else
                        showToast("已经到最后一页了");

                }
            }

            /***
             * OnScroll -- implement the interface AbsListView.OnScrollListener
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // when scroll to the last item
                if ((firstVisibleItem + visibleItemCount) == totalItemCount
                        && !isLastRow) {
                    // Skipped for an empty list, where first plus visible equals total (0 == 0)
                    // without a real last row.
                    if (totalItemCount > 0)
                        isLastRow = true;
                }

            }
        });

    }

    /**
     * Copies the topic's fields into extras for the details screen and starts it for DETAILS. The
     * screen reports likes and comments back, or a deletion with result code 100.
     */
    private void JumpToDetails(TopicContent topicContent) {
        Intent intent = new Intent(this, ClassRingDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", topicContent.getId());
        bundle.putInt("type", presenter.getType());
        bundle.putString("name", topicContent.getPublisherName());
        bundle.putString("photo", topicContent.getPublisherphoto());
        bundle.putString("sex", topicContent.getPublisherSex());
        bundle.putString("pubtype", topicContent.getPublisherType());

        bundle.putString("time", topicContent.getTime());
        bundle.putString("comment", topicContent.getComment());
        bundle.putString("content", topicContent.getContent());
        // Pictures are sent as a String array and only when the topic has a picture list.
        if (topicContent.getPic() != null) {
            String[] pics = new String[topicContent.getPic().size()];
            for (int i = 0; i < pics.length; i++) {
                pics[i] = topicContent.getPic().get(i);
            }
            bundle.putStringArray("pic", pics);
        }
        bundle.putString("publisher", topicContent.getPublisher());
        bundle.putString("like", topicContent.getLike());
        bundle.putString("title", getPageTitle());
        bundle.putBoolean("islike", topicContent.isLike());
        bundle.putBoolean("state",state);
        intent.putExtras(bundle);
        startActivityForResult(intent,DETAILS);
    }

    /**
     * Sends the list type (2 for class, 1 for circle) and the topic id to the delete service
     * through AsyncTaskUtils.
     */
    private void delete(final int postion) {
        String service = "com.telnorix.common.personcenter.DelMyTopicService";
        JSONArray param = new JSONArray();
        param.put(bundle == null ? 2 : 1);
        param.put(adapter.getItem(postion).getId());
        new AsyncTaskUtils(this, 1) {

            @Override
            public void getResult(JSONArray result) {
                // Success means the first result element parses to a number above 0. The row
                // removed is the position captured when delete was tapped.
                if (result != null
                        && StringUtils.toInt(result.optString(0)) > 0) {
                    showToast("删除成功");
                    adapter.removeItem(postion);
                }else {
                    showToast("删除失败");
                }
            }
        }.execute(service, param.toString());
    }

    @Override
    public void initList(List<TopicContent> topicList) {
        adapter.setList(topicList);
        mListView.setAdapter(adapter);
    }

    @Override
    public void listMore(List<TopicContent> topicList) {
        // Appends a page fetched by presenter.getMore.
        adapter.addList(topicList);
    }

    @Override
    public void noMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The publish screen returns RESULT_OK only after a successful post.
        if(requestCode==PUBLISH&& resultCode == RESULT_OK)
        {
            presenter.getList();
        }
        else if(requestCode==DETAILS&& resultCode == RESULT_OK)
        {
            // Pinned views hold their TopicContent as the view tag. Their only text is the
            // content, so updating likes and comments needs no redraw. The first match ends the
            // method, so the list is searched only when no pinned item matches.
            for(int i=0;i<topLayout.getChildCount();i++)
            {
                View view=topLayout.getChildAt(i);
                TopicContent item=(TopicContent)view.getTag();
                if(StringUtils.isEquals(data.getStringExtra("id"),item.getId()))
                {
                    // Like state, like count and comment count come from the "isLike", "count" and
                    // "comment" extras.
                    item.setIsLike(data.getBooleanExtra("isLike",false));
                    item.setLike(data.getStringExtra("count"));
                    item.setComment(data.getStringExtra("comment"));
                    return;
                }
            }
            for(int i=0;i<adapter.getCount();i++)
            {
                if(StringUtils.isEquals(data.getStringExtra("id"),adapter.getItem(i).getId()))
                {
                    TopicContent item=adapter.getItem(i);
                    item.setIsLike(data.getBooleanExtra("isLike",false));
                    item.setLike(data.getStringExtra("count"));
                    item.setComment(data.getStringExtra("comment"));
                    adapter.notifyDataSetChanged();
                    return;
                }
            }

        }else if(requestCode==DETAILS&&resultCode==100)
        {
            for(int i=0;i<topLayout.getChildCount();i++)
            {
                View view=topLayout.getChildAt(i);
                TopicContent item=(TopicContent)view.getTag();
                if(StringUtils.isEquals(data.getStringExtra("id"),item.getId()))
                {
                    topLayout.removeView(view);
                    return;
                }
            }
            for(int i=0;i<adapter.getCount();i++)
            {
                if(StringUtils.isEquals(data.getStringExtra("id"),adapter.getItem(i).getId()))
                {
                    adapter.removeItem(i);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }

        }
    }

    @Override
    public void initTop(List<TopicContent> topicList) {
        // Rebuilds the pinned strip from scratch on each call.
        topLayout.removeAllViews();
        for(int i=0;i<topicList.size();i++) {
            final TopicContent topicContent=topicList.get(i);
            final View topItem= LayoutInflater.from(this).inflate(R.layout.item_classcircle_top,null);
            TextView textView=(TextView)topItem.findViewById(R.id.top_title);
            textView.setText(topicContent.getContent());
            // The tag carries the model for the click handler and for the updates in
            // onActivityResult.
            topItem.setTag(topicContent);
            topItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpToDetails((TopicContent)topItem.getTag());
                }
            });
            topLayout.addView(topItem);

        }
        topLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void retryLoading() {
        // Reloads through presenter.getList, the same call used after a successful post.
        presenter.getList();
    }
}
