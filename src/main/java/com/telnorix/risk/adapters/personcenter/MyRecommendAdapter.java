/*
 * Shows a list of recommended organisations, each with a settle button whose look depends on the
 * row's ISCAST and JS flags. The rows come from the JSON held in RecommendActivity.data, parsed
 * once in the constructor; later changes go through setCast, which edits a row and redraws. Button
 * taps are passed by position to the listener set with setOnClickItem, and that listener has to be
 * set before the first tap.
 */
package com.telnorix.risk.adapters.personcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.personcenter.RecommendActivity;
import com.telnorix.risk.model.RecommendInfo;

import java.util.List;

public class MyRecommendAdapter extends BaseAdapter {
	private Context context;
	private List<RecommendInfo> list;
	private OnClick click;

	/**
	 * Reads RecommendActivity.data only here, so the adapter keeps the rows as parsed; a later
	 * change to that field is not picked up by this adapter.
	 */
	public MyRecommendAdapter(Context context) {
		this.context = context;
		list = JSON.parseArray(RecommendActivity.data.toString(),
				RecommendInfo.class);
	}

	/**
	 * Marks the row settled in memory only: cast 30 sets ISCAST to "1" and CASEAQB to "30", and
	 * the redraw then shows a disabled "已结算" button with 30 in the amount field.
	 */
	public void setCast(int position, int cast) {
		list.get(position).setISCAST("1");
		list.get(position).setCASEAQB(cast + "");
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RecommendInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_recommend, parent,
					false);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView
					.findViewById(R.id.item_recommend_orgname);
			vh.tvTime = (TextView) convertView
					.findViewById(R.id.item_recommend_time);
			vh.tvCount = (TextView) convertView
					.findViewById(R.id.item_recommend_count);
			vh.tvAqb = (TextView) convertView
					.findViewById(R.id.item_recommend_aqb);
			vh.btnJs = (Button) convertView.findViewById(R.id.item_recommend_js);
			vh.llAqb = (LinearLayout) convertView
					.findViewById(R.id.ll_recommend_aqb);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		RecommendInfo recommendInfo = getItem(position);
		vh.tvName.setText(recommendInfo.getORGNAME());
		vh.tvTime.setText("开通时间：" + recommendInfo.getREGDATETIME());
		vh.tvCount.setText(recommendInfo.getCHILDCOUNT());
		// ISCAST "1" means settled; ISCAST "0" with JS "1" gives an enabled "结算" button, and with
		// JS "0" a disabled one. Any other pair changes none of these views, so a recycled row
		// keeps what it showed before.
		if ("1".equals(recommendInfo.getISCAST())) {
			vh.btnJs.setEnabled(false);
			vh.btnJs.setText("已结算");
			vh.btnJs.setBackgroundResource(R.drawable.btn_orange_gray);
			vh.tvAqb.setText(recommendInfo.getCASEAQB());
			vh.llAqb.setVisibility(View.VISIBLE);

		} else if ("0".equals(recommendInfo.getISCAST())
				&& "1".equals(recommendInfo.getJS())) {
			vh.btnJs.setBackgroundResource(R.drawable.btn_orange);
			vh.btnJs.setEnabled(true);
			vh.btnJs.setText("结算");
			vh.llAqb.setVisibility(View.GONE);

		} else if ("0".equals(recommendInfo.getISCAST())
				&& "0".equals(recommendInfo.getJS())) {
			vh.btnJs.setBackgroundResource(R.drawable.btn_orange);
			vh.btnJs.setEnabled(false);
			vh.btnJs.setText("结算");
			vh.llAqb.setVisibility(View.GONE);

		}
		// A new listener is set on every bind so the position it reports is the row this view now
		// shows, not one it showed before recycling.
		vh.btnJs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// click stays null until setOnClickItem is called.
				click.onClick(position);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public Button btnJs;
		public TextView tvName, tvTime, tvAqb, tvCount;
		public LinearLayout llAqb;
	}

	public interface OnClick {
		void onClick(int position);
	}

	public void setOnClickItem(OnClick click) {
		this.click = click;
	}
}
