/*
 * Shows two lists of topic types, the user's own and the hot ones, and lets the user move a type
 * from one list to the other. On create it asks the presenter for both lists using the user's key,
 * and the presenter answers through initList. A row's button asks the presenter to add or remove
 * that type, and on success the matching callback moves the item between the two adapters. Tapping
 * a row opens TopicListActivity for that type, and the title bar's right text opens
 * MyTopicActivity.
 */
package com.telnorix.risk.activity.community;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.view.ListViewForScrollView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.activity.personcenter.MyTopicActivity;
import com.telnorix.risk.adapters.community.TopicTypeAdapter;
import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.presenter.community.TopicTypeInterface;
import com.telnorix.risk.presenter.community.TopicTypePresenter;
import com.telnorix.risk.utils.UserInfo;

import java.util.List;

/**
 * Acts as the view side of TopicTypePresenter, which calls back initList, the two success
 * callbacks and controlFailed.
 */
public class TopicTypeActivity extends BaseActivity implements TopicTypeInterface {
    @ViewInject(R.id.listview_mytopic_activity_toptype)
    private ListViewForScrollView myTopicListView;
    @ViewInject(R.id.listview_hottopic_activity_toptype)
    private ListViewForScrollView hotTopicListView;
    /**
     * Built in initAdapter; rows change only through initList and the two success callbacks.
     */
    private TopicTypeAdapter myTopicAdapter;
    private TopicTypeAdapter hotTopicAdapter;
    private TopicTypePresenter presenter;
    private UserInfo userinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewItem(R.layout.activity_topictype, R.string.topic);
        ViewUtils.inject(this);
        presenter = new TopicTypePresenter(this);
        userinfo = new UserInfo(this);
        // The request is sent before initAdapter runs, so initList must not be called back until
        // onCreate has finished, or the adapters would still be null.
        presenter.getList(userinfo.getPkey());
        rightText.setText(R.string.mytopic);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(MyTopicActivity.class);

            }
        });
        initAdapter();
    }

    private void initAdapter() {
        myTopicAdapter = new TopicTypeAdapter(this);
        hotTopicAdapter = new TopicTypeAdapter(this);
        // A button on one of the user's own rows asks to remove that type, and it passes the row
        // position so removeMyTopicSuccess can move the same row.
        myTopicAdapter.setBtnClickListener(new TopicTypeAdapter.BtnClickListener() {
            @Override
            public void click(int positon, String tid) {
                presenter.removeMyTopic(positon, userinfo.getPkey(), tid);

            }
        });
        hotTopicAdapter.setBtnClickListener(new TopicTypeAdapter.BtnClickListener() {
            @Override
            public void click(int positon, String tid) {
                presenter.addMyTopic(positon, userinfo.getPkey(), tid);

            }
        });
        myTopicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("id", myTopicAdapter.getItem(position).getId());
                bundle.putString("name", myTopicAdapter.getItem(position).getName());
                // Only rows from the user's own list send state true and the istop value; hot rows
                // send false and no istop.
                bundle.putBoolean("state", true);
                bundle.putString("istop", myTopicAdapter.getItem(position).getIstop());//是否完成置顶目标
                openActivity(TopicListActivity.class, bundle);

            }
        });
        hotTopicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("id", hotTopicAdapter.getItem(position).getId());
                bundle.putString("name", hotTopicAdapter.getItem(position).getName());
                bundle.putBoolean("state", false);
                openActivity(TopicListActivity.class, bundle);

            }
        });
        //加入控制listview滑动的代码，防止与scrollview滑动事件冲突
        hotTopicListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming only ACTION_MOVE stops the list from scrolling itself, while down and
                // up events still reach it, so row taps and button clicks keep working.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        myTopicListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initList(List<TopicType> myTopicList, List<TopicType> hotTopicList) {
        myTopicAdapter.setList(myTopicList);
        hotTopicAdapter.setList(hotTopicList);
        // The adapters are attached here rather than in initAdapter, so both lists stay empty
        // until the first load answers; a retry calls this again and resets both lists.
        myTopicListView.setAdapter(myTopicAdapter);
        hotTopicListView.setAdapter(hotTopicAdapter);

    }

    @Override
    public void addMyTopicSuccess(int positon) {
        // The row leaves the hot list and joins the user's list; for example, success for position
        // 2 takes the third hot row and adds it to the user's adapter.
        myTopicAdapter.addItem(hotTopicAdapter.removeItem(positon));

    }

    @Override
    public void removeMyTopicSuccess(int position) {
        // The reverse move: the row at this position in the user's list goes to the hot list.
        hotTopicAdapter.addItem(myTopicAdapter.removeItem(position));

    }

    @Override
    public void controlFailed() {
        showToast(R.string.controlfailed);

    }

    /**
     * Reloads both lists with the same user key as onCreate, and initList then replaces their
     * contents.
     */
    @Override
    protected void retryLoading() {
        presenter.getList(userinfo.getPkey());
    }

}
