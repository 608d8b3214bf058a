/*
 * Lists the goods that can be bought with 安Q币 and starts an order for the one tapped. querryGoods
 * fetches the goods, parses them with fastjson into GoodsInfoBean objects and binds a
 * GoodsInfoAdapter; retryLoading runs the same query again. A non-cash item goes straight to
 * GoodsOrderActivity. A cash item first checks for a bound bank card and opens MyCardActivity if
 * there is none. The order page is opened for a result, and a returned count is applied to the
 * tapped row.
 */
package com.telnorix.risk.activity.aqb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.adapters.aqb.GoodsInfoAdapter;
import com.telnorix.risk.model.GoodsInfoBean;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import java.util.List;

import org.json.JSONArray;

/**
 * 兑换
 * 
 * @className：ExchangeActivity
 * 
 */
public class ExchangeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.list_topiccontent)
	private ListView listView;
	private GoodsInfoAdapter adapter;
	private List<GoodsInfoBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_topiclist, "安Q币兑换");
		querryGoods();
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void retryLoading() {
		querryGoods();
	}

	private void querryGoods() {
		new AsyncTaskUtils(this, 0) {
			@Override
			public void getResult(JSONArray result) {
				// A null or empty response binds no adapter, and the list stays blank.
				if (result != null && result.length() > 0) {
					list = JSON.parseArray(result.toString(),
							GoodsInfoBean.class);
					adapter = new GoodsInfoAdapter(ExchangeActivity.this, list);
					listView.setAdapter(adapter);
				}
			}
		}.execute("com.telnorix.teacher.aqb.QueryGoodsServices", "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final GoodsInfoBean goodsInfoBean = adapter.getItem(position);
		// The tapped index is stored in a field because onActivityResult receives no position and
		// needs it to update the right row.
		this.position = position;
		// Putting the constant first means a null ISMONEY counts as non-cash instead of throwing.
		if (!"1".equals(goodsInfoBean.getISMONEY())) {// 非现金商品，直接下单
			gotoOrder(goodsInfoBean);
		} else {// 现金商品，需先绑定银行卡
			// The card query sends the user's key as a one-element JSON array. Any non-empty
			// response counts as having a card.
			new AsyncTaskUtils(this, 1) {
				@Override
				public void getResult(JSONArray result) {
					if (result != null && result.length() > 0) {
						gotoOrder(goodsInfoBean);
					} else {
						gotoCard();
					}
				}
			}.execute("com.telnorix.teacher.aqb.QueryBankCard",
					new JSONArray().put(new UserInfo(this).getPkey())
							.toString());
		}
	}

	private void gotoCard() {
		openActivity(MyCardActivity.class);
	}

	private void gotoOrder(GoodsInfoBean goodsInfoBean) {
		Bundle bundle = new Bundle();
		bundle.putString("arid", goodsInfoBean.getARID());
		// AQB is parsed as an int, so a non-numeric value throws NumberFormatException.
		bundle.putInt("price", Integer.parseInt(goodsInfoBean.getAQB()));
		bundle.putString("arname", goodsInfoBean.getRNAME());
		Intent intent = new Intent(this, GoodsOrderActivity.class);
		intent.putExtras(bundle);
		// Request code 120 must match the check in onActivityResult.
		this.startActivityForResult(intent, 120);
	}

	private int position;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 120. GoodsOrderActivity sets result code 120 only after a successful
		// exchange, so backing out of the order page changes nothing.
		if (requestCode == 120 && resultCode == 120) {
			// The count defaults to 0 if the extra is absent.
			int count = data.getIntExtra("count", 0);
			adapter.updateCount(position, count);
		}
	}
}
