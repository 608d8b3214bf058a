/*
 * Shows the user's 安Q币 exchange history. initData sends the user's key to the record service,
 * parses the response into RecordBean objects and binds a RecordAdapter. retryLoading runs the
 * same query again. Item clicks are registered, but the handler does nothing.
 */
package com.telnorix.risk.activity.aqb;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.aqb.RecordAdapter;
import com.telnorix.risk.model.RecordBean;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import java.util.List;

import org.json.JSONArray;

/**
 * 兑换记录
 * 
 * @className：ExchangeRecordActivity
 * 
 */
public class ExchangeRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.list_topiccontent)
	private ListView listView;
	private RecordAdapter adapter;
	private List<RecordBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_topiclist, "兑换记录");
		initData();
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void retryLoading() {
		initData();
	}

	private void initData() {
		// The request body is a one-element JSON array that holds the key from UserInfo.
		new AsyncTaskUtils(this, 0) {
			@Override
			public void getResult(JSONArray result) {
				// Only a null response is skipped. An empty array still binds an adapter, with an
				// empty list.
				if (result == null) {
					return;
				}
				list = JSON.parseArray(result.toString(), RecordBean.class);
				adapter = new RecordAdapter(ExchangeRecordActivity.this, list);
				listView.setAdapter(adapter);
			}
		}.execute("com.telnorix.teacher.aqb.QueryRecordService",
				new JSONArray().put(new UserInfo(this).getPkey()).toString());

	}

	/**
	 * This listener is registered in onCreate but has no action, so taps do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
