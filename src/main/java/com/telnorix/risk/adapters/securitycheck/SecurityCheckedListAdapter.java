package com.telnorix.risk.adapters.securitycheck;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.model.securitycheck.SecurityCheckModel;

import java.util.ArrayList;

/**
 * Checked areas of a day, or checked projects of an area, with their result. The row keeps the id
 * in a (hidden) text view, because the click handlers read the id, name and situation back from
 * the row views; a situation containing "正常" is not opened.
 */
public class SecurityCheckedListAdapter extends BaseAdapter {
	private ArrayList<SecurityCheckModel> mArrayList;
	private LayoutInflater mLayoutInflater;

	public SecurityCheckedListAdapter(LayoutInflater mLayoutInflater,
			ArrayList<SecurityCheckModel> mArrayList) {
		this.mLayoutInflater = mLayoutInflater;
		this.mArrayList = mArrayList;
	}

	@Override
	public int getCount() {
		return this.mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// With a null root, the item root's layout_ attributes are not applied, and the
			// ListView gives the row default layout params.
			convertView = this.mLayoutInflater.inflate(
					R.layout.securitycheck_checkedlist_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SecurityCheckModel mSecurityCheckModel = mArrayList.get(position);
		viewHolder.mTextViewId.setText(mSecurityCheckModel.mId);
		viewHolder.mTextViewName.setText(mSecurityCheckModel.mName);
		// The shown word is also what the click handlers test. Mapping "1" to "正常" is therefore
		// what keeps normal rows from opening.
		viewHolder.mTextViewSituation.setText(getSituation(mSecurityCheckModel.mResult));
		return convertView;
	}

	/**
	 * The check results saved by the app are "1" (正常) and "2" (有问题); any other result is
	 * text from the server and is shown as it is.
	 */
	private String getSituation(String result) {
		if ("1".equals(result)) {
			return "正常";
		} else if ("2".equals(result)) {
			return "有问题";
		}
		// A null result is passed on, and TextView shows null as empty text.
		return result;
	}

	public class ViewHolder {
		public TextView mTextViewId;
		public TextView mTextViewName;
		public TextView mTextViewSituation;

		public ViewHolder(View itemView) {
			mTextViewId = (TextView) itemView
					.findViewById(R.id.tv_security_checked_item_id);
			mTextViewName = (TextView) itemView
					.findViewById(R.id.tv_security_checked_item_name);
			mTextViewSituation = (TextView) itemView
					.findViewById(R.id.tv_security_checked_item_situation);
		}
	}
}
