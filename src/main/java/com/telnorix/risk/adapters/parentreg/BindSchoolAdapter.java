/*
 * Binds a list of SchoolModel entries to parentreg_bindscholl_item rows, writing each entry's id,
 * name and address into three text views. Rows are inflated only when the ListView passes no
 * recycled view; each new row gets a ViewHolder as its tag holding its text views, which later
 * reuse reads back instead of searching again.
 */
package com.telnorix.risk.adapters.parentreg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.model.parentreg.SchoolModel;

import java.util.ArrayList;

/**
 * Kindergartens found by BindSchoolActivity. Each row holds the raw school id in tv_schoolid
 * (the click handler reads the id, name and address back from the row's text views).
 */
public class BindSchoolAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	/**
	 * Used as given, not copied; changes to it show only after notifyDataSetChanged.
	 */
	private ArrayList<SchoolModel> mArrayList;

	public BindSchoolAdapter(LayoutInflater mLayoutInflater, ArrayList<SchoolModel> mArrayList) {
		this.mLayoutInflater = mLayoutInflater;
		this.mArrayList = mArrayList;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow a school when the list is reordered or
		// refreshed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.parentreg_bindscholl_item, parent, false);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			// A recycled row was inflated by this method, so its tag is always a ViewHolder.
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		SchoolModel school = mArrayList.get(position);
		mViewHolder.mTextViewSchoolId.setText(school.id);
		mViewHolder.mTextViewSchoolName.setText(school.name);
		mViewHolder.mTextViewSchoolAddress.setText(school.address);
		return convertView;
	}

	public class ViewHolder {

		public TextView mTextViewSchoolId;

		public TextView mTextViewSchoolName;

		public TextView mTextViewSchoolAddress;

		public ViewHolder(View view) {
			this.mTextViewSchoolId = (TextView) view.findViewById(R.id.tv_schoolid);
			this.mTextViewSchoolName = (TextView) view.findViewById(R.id.tv_schoolname);
			this.mTextViewSchoolAddress = (TextView) view.findViewById(R.id.tv_schooladdress);
		}

	}

}
