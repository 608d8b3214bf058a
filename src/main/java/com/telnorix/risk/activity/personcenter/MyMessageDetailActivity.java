/*
 * Shows one message category in an ExpandableListView built by MyMessageAdapter from the "data"
 * extra, with every group opened and kept open. Tapping a message asks the server to delete it,
 * removes it from the adapter, and for some types opens a related screen. Leaving through the
 * title's back button or the back key hands the adapter's returned array and the type back to
 * MyMessageActivity with result code 110, but only if something was removed.
 */
package com.telnorix.risk.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.activity.attendance.AttendanceDateListActivity;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.activity.hiddendanger.NewfindingActivity;
import com.telnorix.risk.adapters.personcenter.MyMessageAdapter;
import com.telnorix.risk.utils.AsyncTaskUtils;

import org.json.JSONArray;

/**
 * 我的消息(类型列表)
 *
 */
public class MyMessageDetailActivity extends BaseActivity{
    @ViewInject(R.id.list_mymessage)
    private ExpandableListView listView;
    private MyMessageAdapter adapter;
    /**
     * Category key received from MyMessageActivity (10, 11, 12, 13, 15, or 0 if absent); it picks
     * the screen opened on a tap and is sent back so the parent knows which list to replace.
     */
    private int type;
    /**
     * Null until the first tap, then the array returned by the latest adapter.removeItem call;
     * finishBtn sends it back only when it is set.
     */
    private JSONArray removeItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null ) {
            setContentViewItem(R.layout.activity_mymessagedetail, getIntent().getStringExtra("title"));
            showPage();
            // The adapter must exist before configListViewClick, which counts and expands the
            // list's entries.
            adapter = new MyMessageAdapter(this,getIntent().getStringExtra("data"));
            type = getIntent().getIntExtra("type",0);
            listView.setAdapter(adapter);
            configListViewClick();
        } else {
            showToast("信息获取失败");
            finish();
        }
    }

    @Override
    protected void retryLoading() {

    }

    /**
     * 给listview设置监听
     */
    private void configListViewClick(){
        //消息中心直接全部展开
        int groupCount = listView.getCount();
        // Runs once, right after the adapter is set and before any group has been opened.
        for (int i = 0;i<groupCount;i++)
            listView.expandGroup(i);
        //父类消息监听
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so tapping a group header never
                // collapses it.
                return true;
            }
        });
        //子类监听
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //请求删除消息
                deleteMessage(adapter.getChild(groupPosition, childPosition).getName());
                //根据groupPosition , childPosition 删除一条消息
                removeItem = adapter.removeItem(groupPosition, childPosition);
                //根据类型分别执行不同的操作
                switch (type) {
                    // Only types 11, 13 and 15 open another screen; for 10, 12 or 0 the tap only
                    // deletes.
                    case 11:
                        Intent membersIntent = new Intent(MyMessageDetailActivity.this,ClassMembersActivity.class);
                        membersIntent.putExtra("messagesend", "push");
                        startActivity(membersIntent);
                        break;
                    case 13:
                    	Intent findingIntent = new Intent(MyMessageDetailActivity.this, NewfindingActivity.class);
                    	startActivity(findingIntent);
                        break;
                    case 15:
                    	Intent checkinginintent = new Intent(MyMessageDetailActivity.this,AttendanceDateListActivity.class);
                    	startActivity(checkinginintent);
                    	break;
                }
                //判断是否为最后一条
                if (adapter.getGroupCount() == 0)
                    showNoData();
                // Returning false leaves the child click unconsumed.
                return false;
            }
        });

    }

    /**
     * 返回按钮回传删除参数到父类
     */
    @OnClick(R.id.title_back_layout)
    public void finishBtn(View v) {
        // With no removal the activity finishes without setting a result, so MyMessageActivity's
        // check for code 110 fails and its rows stay unchanged.
        if (removeItem != null) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putExtra("data", removeItem.toString());
            setResult(110, intent);
        }
        finish();
    }

    @Override
    protected void backButtonClick() {
        // finishBtn never reads its view, so null is enough here.
        finishBtn(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system back key returns the remaining messages as the title's back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishBtn(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发送删除消息请求
     */
    protected void deleteMessage(String id) {
        // The reply is ignored, so the local list changes whether or not the delete succeeds on
        // the server.
        AsyncTaskUtils mAsyncTaskUtils = new AsyncTaskUtils() {

            @Override
            public void getResult(JSONArray result) {

            }
        };

        mAsyncTaskUtils.execute("com.telnorix.teacher.message.DeleteMessage", new JSONArray().put(id).toString());
    }
}
