/*
 * Lists the recommendations held in the static RecommendActivity.data and lets the user exchange
 * one. A tap passes the item's position to coast, which sends that item's orgid and count with the
 * user's pkey to the cast service. On a non-empty reply the returned amount is shown in a toast,
 * written into RecommendActivity.data at that position together with ISCAST "1", and passed to the
 * adapter to refresh the row.
 */
package com.telnorix.risk.activity.personcenter;

import android.os.Bundle;
import android.widget.ListView;

import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.personcenter.MyRecommendAdapter;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecommendActivity extends BaseActivity{
    @ViewInject(R.id.list_topiccontent)
    private ListView listView;
    private MyRecommendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null ) {
            setContentViewItem(R.layout.activity_topiclist,"我的推荐");
            showPage();
            // The screen relies on RecommendActivity.data having been filled before it opens; null
            // or empty shows the no-data state instead of a list.
            if (RecommendActivity.data != null && RecommendActivity.data.length() > 0) {
                adapter = new MyRecommendAdapter(this);
                listView.setAdapter(adapter);
                listView.setDividerHeight(1);

                adapter.setOnClickItem(new MyRecommendAdapter.OnClick() {
                    @Override
                    public void onClick(int position) {
                        coast(position);
                    }
                });
            } else {
                showNoData();
            }
        } else {
            showToast("信息获取失败");
            finish();
        }
    }

    @Override
    protected void retryLoading() {

    }

    /**
     * 请求兑换
     * @param position
     */
    protected void coast(final int position){
        JSONObject object = new JSONObject();
        try {
            // Any exception while filling these fields is swallowed, so the request goes out with
            // whichever fields were set.
            object.put("orgid",adapter.getItem(position).getORGID());
            object.put("pkey",new UserInfo(this).getPkey());
            object.put("count",adapter.getItem(position).getCHILDCOUNT());
        } catch (Exception e) {

        }

        AsyncTaskUtils mAsyncTaskUtils = new AsyncTaskUtils(this, 1) {

            @Override
            public void getResult(JSONArray result) {
                if (result != null && result.length() > 0) {
                    // optInt gives 0 when element 0 is missing or not a number, so such a reply
                    // still counts as success with value 0.
                    int value = result.optInt(0);
                    showToast("已成功获得安Q币   " + value);
                    //更改记录集数据
                    try {
                        // The adapter position is used directly as the index into
                        // RecommendActivity.data, so both must list items in the same order.
                        RecommendActivity.data.getJSONObject(position).put("CASEAQB",""+value);
                        RecommendActivity.data.getJSONObject(position).put("ISCAST","1");
                    } catch (JSONException e) {
                    }
                    //制作为1刷新
                    adapter.setCast(position,value);
                } else {
                    showToast("兑换失败");
                }
            }
        };

        mAsyncTaskUtils.execute("com.telnorix.teacher.personcenter.CastService", new JSONArray().put(object).toString());
    }
}
