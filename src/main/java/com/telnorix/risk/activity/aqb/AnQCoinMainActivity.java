/*
 * Shows the user's 安Q币 balance and opens the bank-card, exchange-record and exchange pages, or a
 * web page with the earning rules. The balance arrives as the "coin" intent extra and is kept in
 * the public static coin field. GoodsOrderActivity reads that field for display and overwrites it
 * after a successful exchange. onResume writes it to the screen again, so returning here shows the
 * updated balance.
 */
package com.telnorix.risk.activity.aqb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.base.BaseActivity;

/**
 * 安Q币主页
 * 
 * @className：AnQCoinMainActivity
 * 
 */
public class AnQCoinMainActivity extends BaseActivity {

	@ViewInject(R.id.aqb_remainder)
	private TextView tv_remainder;
	/**
	 * Static state is shared by every activity in the process, not stored per instance.
	 */
	public static String coin = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage();
		setContentViewItem(R.layout.activity_aqb, "安Q币");
		showPage();
		// onResume runs after onCreate, so the value stored here is the one shown on first
		// display.
		coin = getIntent().getStringExtra("coin");
	}

	@Override
	protected void retryLoading() {

	}

	@Override
	protected void onResume() {
		tv_remainder.setText(coin);
		super.onResume();
	}
	
	/**
	 * One handler is bound to all four ids through the annotation and dispatches on the clicked
	 * view's id.
	 */
	@OnClick({ R.id.aqb_rule, R.id.aqb_exchange, R.id.aqb_history, R.id.aqb_bankcard })
	public void BtnClick(View v) {
		switch (v.getId()) {
		case R.id.aqb_bankcard:// 银行卡
			openActivity(MyCardActivity.class);
			break;
		case R.id.aqb_history:// 兑换记录
			openActivity(ExchangeRecordActivity.class);
			break;
		case R.id.aqb_exchange:// 兑换
			openActivity(ExchangeActivity.class);
			break;
		case R.id.aqb_rule:// 获取规则
			// The rules page opens in NewWebActivity, driven by its "url" and "title" extras.
			Intent intent = new Intent(this, NewWebActivity.class);
			intent.putExtra("url",
					"http://info.videoportal.example/aqb_agreement.html");
			intent.putExtra("title", "安Q币获取规则");
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
