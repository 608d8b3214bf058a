/*
 * Binds a list of SecurityCheckModel entries to securitycheck_main_listitem rows, putting each
 * entry's mId and mName into two text views. New rows are inflated only when the ListView passes
 * no recycled view, and keep their text views in a ViewHolder set as the row's tag for reuse.
 */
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
 * Areas to check today. The row keeps the area id in a (hidden) text view, because the click
 * handler reads the id and name back from the row views.
 */
public class SecurityCheckMainAdapter extends BaseAdapter {
	private ArrayList<SecurityCheckModel> mArrayList;
	private LayoutInflater mLayoutInflater;

	/**
	 * Takes the list before the inflater, the reverse of the order in the other list adapters
	 * here.
	 */
	public SecurityCheckMainAdapter(ArrayList<SecurityCheckModel> mArrayList,
			LayoutInflater mLayoutInflater) {
		this.mArrayList = mArrayList;
		this.mLayoutInflater = mLayoutInflater;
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
			// Inflated with no root, so the layout_ attributes on the row's top view are dropped
			// and the ListView gives the row default layout parameters.
			convertView = this.mLayoutInflater.inflate(
					R.layout.securitycheck_main_listitem, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SecurityCheckModel mSecurityAreaModel = mArrayList.get(position);
		viewHolder.mTextViewAreaId.setText(mSecurityAreaModel.mId);
		viewHolder.mTextViewAreaName.setText(mSecurityAreaModel.mName);
		return convertView;
	}

	public class ViewHolder {
		public TextView mTextViewAreaId;
		public TextView mTextViewAreaName;

		public ViewHolder(View itemView) {
			mTextViewAreaId = (TextView) itemView
					.findViewById(R.id.tv_security_main_listitem_id);
			mTextViewAreaName = (TextView) itemView
					.findViewById(R.id.tv_security_main_listitem_areaname);
		}
	}
}
