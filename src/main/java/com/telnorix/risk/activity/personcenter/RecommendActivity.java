package com.telnorix.risk.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.common.Constant;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;

/**
 * 推荐幼儿园: recommend a kindergarten by its principal's phone number, and see how many of the
 * recommended kindergartens have opened (the list itself is MyRecommendActivity).
 */
public class RecommendActivity extends BaseActivity {

	/**
	 * 我的推荐记录 (ORGID, ORGNAME, REGDATETIME, ISCAST, CHILDCOUNT, JS, CASEAQB), shared with
	 * MyRecommendActivity and MyRecommendAdapter, which also write settled rows back into it.
	 */
	public static JSONArray data;

	@ViewInject(R.id.recommend_no)
	private EditText phoneEdit;
	@ViewInject(R.id.myrecommend_count)
	private TextView countText;

	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_recommend, "推荐幼儿园");
		showPage();
		userInfo = new UserInfo(this);
		// This is reset on every open, so MyRecommendActivity never shows an earlier visit's
		// records. Until the reply arrives, the count stays 0 and data stays null.
		data = null;
		countText.setText("0");
		getRecommendList();
	}

	@OnClick({ R.id.recommend_rule, R.id.myrecommend, R.id.recommend_ok })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.recommend_rule:// 推荐规则
			Intent rule = new Intent(this, NewWebActivity.class);
			rule.putExtra("url", Constant.URL_RECOMMEND_AGREEMENT);
			rule.putExtra("title", "推荐规则");
			startActivity(rule);
			break;
		case R.id.myrecommend:// 我的推荐
			openActivity(MyRecommendActivity.class);
			break;
		case R.id.recommend_ok:// 推荐
			recommend();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取我的推荐记录
	 */
	private void getRecommendList() {
		JSONArray param = new JSONArray();
		// The service takes its arguments as the text of a JSON array, here just the user's pkey.
		param.put(userInfo.getPkey());
		new AsyncTaskUtils(this, 1) {

			@Override
			public void getResult(JSONArray result) {
				// null (no reply) keeps data null, so MyRecommendActivity shows its no-data page.
				if (result != null) {
					data = result;
					countText.setText(data.length() + "");
				} else {
					showToast(R.string.neterror);
				}
			}
		}.execute("com.telnorix.teacher.personcenter.QueryRecommendService",
				param.toString());
	}

	/**
	 * 推荐：提交园长手机号
	 */
	private void recommend() {
		final String phone = phoneEdit.getText().toString().trim();
		// The number is trimmed before the check. An invalid number is never sent.
		if (!CommonUtil.matchPhone(phone)) {
			showToast("请输入正确的手机号码");
			return;
		}
		JSONArray param = new JSONArray();
		param.put(userInfo.getPkey());
		param.put(phone);
		new AsyncTaskUtils(this, 1) {

			@Override
			public void getResult(JSONArray result) {
				// Success means a positive first element. optInt gives 0 for a missing or
				// non-numeric value, so that counts as failure.
				if (result != null && result.optInt(0) > 0) {
					showToast("推荐成功");
					// The field is cleared only on success, so a failed number can be corrected
					// and sent again.
					phoneEdit.setText("");
				} else {
					showToast("推荐失败");
				}
			}
		}.execute("com.telnorix.teacher.personcenter.RecommendService",
				param.toString());
	}
}
