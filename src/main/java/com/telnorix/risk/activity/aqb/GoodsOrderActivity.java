/*
 * Order page for one item bought with 安Q币. onCreate reads arid, arname and price from the extras
 * sent by ExchangeActivity. It shows the unit price, the total, a count starting at 1 and the
 * balance from AnQCoinMainActivity.coin. The minus and plus buttons change the count and recompute
 * the total. Submitting sends userid, arid, count and total. On success the returned balance is
 * stored in the shared static field, the count is returned with result code 120, and the page
 * finishes.
 */
package com.telnorix.risk.activity.aqb;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换下单
 * 
 * @className：GoodsOrderActivity
 * 
 */
public class GoodsOrderActivity extends BaseActivity {

	@ViewInject(R.id.order_item_goodsname)
	private TextView tvGoodsName;
	@ViewInject(R.id.order_item_coin)
	private TextView tvCoin;
	@ViewInject(R.id.order_item_goodstotal)
	private TextView tvGoodstotal;
	@ViewInject(R.id.order_item_goodsprice)
	private TextView tvGoodsprice;
	@ViewInject(R.id.order_item_goodscount_min)
	private Button tvGoodscount_min;
	@ViewInject(R.id.order_item_goodscount_plus)
	private Button tvGoodscount_plus;
	@ViewInject(R.id.order_item_goodscount)
	private TextView tvGoodscount;
	@ViewInject(R.id.order_service_no)
	private TextView tvServiceNo;
	private String arid;
	private int price;
	/**
	 * The minus and plus buttons keep count between 1 and 100: minus is disabled at 1 and plus at
	 * 100.
	 */
	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_order, "兑换");
		showPage();
		if (this.getIntent() != null) {
			Bundle bun = this.getIntent().getExtras();
			arid = bun.getString("arid");
			tvGoodsName.setText(bun.getString("arname"));
			price = bun.getInt("price");
			tvGoodsprice.setText(price + "安Q币");
			tvGoodstotal.setText(price + "安Q币");
			tvGoodscount.setText(count + "");
			// The balance comes from the static field set by AnQCoinMainActivity, not from an
			// extra.
			tvCoin.setText(AnQCoinMainActivity.coin);
		}
		initTextView();
	}

	/**
	 * 设置字体颜色
	 */
	private void initTextView() {
		// 客服电话部分高亮
		String serviceno = "兑换订单确认后，我们将在3个工作日内受理，如有疑问请咨询客服：400-000-0000";
		SpannableStringBuilder style = new SpannableStringBuilder(serviceno);
		// The colour span runs from fixed character offset 31 to the end of the sentence, so
		// editing the text in front of it means moving that offset. 0xFFFF5A34 is a fully opaque
		// ARGB colour.
		style.setSpan(new ForegroundColorSpan(0xFFFF5A34), 31, serviceno.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvServiceNo.setText(style);
	}

	@Override
	protected void retryLoading() {

	}

	@OnClick({ R.id.order_item_goodscount_min, R.id.order_item_goodscount_plus,
			R.id.order_ok })
	public void BtnClick(View v) {
		switch (v.getId()) {
		case R.id.order_item_goodscount_min:
			// For example, with price 50 going from count 2 to 1, the total becomes 50 and minus
			// is disabled.
			count--;
			tvGoodscount.setText(count + "");
			tvGoodstotal.setText(count * price + "安Q币");
			if (count == 1) {
				tvGoodscount_min.setEnabled(false);
			}
			// Coming down from 100 to 99 enables plus again.
			if (count == 99) {
				tvGoodscount_plus.setEnabled(true);
			}
			break;
		case R.id.order_item_goodscount_plus:
			// For example, with price 50 going from 1 to 2, the total becomes 100 and minus is
			// enabled again.
			count++;
			tvGoodscount.setText(count + "");
			tvGoodstotal.setText(count * price + "安Q币");
			if (count == 2) {
				tvGoodscount_min.setEnabled(true);
			}

			if (count == 100) {
				tvGoodscount_plus.setEnabled(false);
			}
			break;
		case R.id.order_ok:
			submit();
			break;

		default:
			break;
		}
	}

	private void submit() {
		JSONArray array = new JSONArray();
		try {
			JSONObject object = new JSONObject();
			object.put("userid", new UserInfo(this).getPkey());
			object.put("arid", arid);
			object.put("count", count);
			// The total is read back from the displayed text with the suffix removed, so it equals
			// count*price. Price 50 and count 3 gives "150".
			object.put("total", tvGoodstotal.getText().toString()
					.replace("安Q币", ""));
			array.put(object);
		} catch (JSONException e) {
		}
		new AsyncTaskUtils(this, 1) {

			@Override
			public void getResult(JSONArray result) {
				if (result != null) {
					// The first element is read as an int. -1 means the balance is too low, and
					// any other value is taken as the new balance.
					int code = result.optInt(0);
					if (code == -1) {
						showToast("安Q币不足");
					} else {
						AnQCoinMainActivity.coin = code + "";
						showToast("兑换成功");
						Intent intent = new Intent();
						intent.putExtra("count", count);
						// Result code 120 is the value ExchangeActivity checks before updating the
						// row count.
						setResult(120, intent);
						finish();
					}
				} else {
					showToast("兑换失败，请重试");
				}
			}
		}.execute("com.telnorix.teacher.aqb.ExchangService", array.toString());
	}
}
