/*
 * Binds a list of ClassModel entries to parentreg_bindclass_item rows, putting each entry's id and
 * name into two text views. getView inflates a row only when the ListView offers no recycled view,
 * and keeps that row's text views in a ViewHolder stored as the view's tag, so reused rows skip
 * findViewById.
 */
package com.telnorix.risk.adapters.parentreg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.model.parentreg.ClassModel;

import java.util.ArrayList;

/**
 * Classes of the chosen kindergarten in BindClassActivity. Each row holds the raw class id in
 * tv_reg_classid (the click handler reads the id and name back from the row's text views).
 */
public class BindClassAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	/**
	 * The caller's list itself, not a copy; after changing it, call notifyDataSetChanged so the
	 * rows are redrawn.
	 */
	private ArrayList<ClassModel> mArrayList;

	public BindClassAdapter(LayoutInflater mLayoutInflater, ArrayList<ClassModel> mArrayList) {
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
		// The position serves as the id, so an id names a different class once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			// Giving parent with false applies the row's layout parameters without attaching it;
			// the ListView attaches the returned view.
			convertView = mLayoutInflater.inflate(R.layout.parentreg_bindclass_item, parent, false);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		ClassModel classItem = mArrayList.get(position);
		mViewHolder.mTextViewClassId.setText(classItem.id);
		mViewHolder.mTextViewClassName.setText(classItem.name);
		return convertView;
	}

	public class ViewHolder {

		public TextView mTextViewClassId;

		public TextView mTextViewClassName;

		public ViewHolder(View view) {
			this.mTextViewClassId = (TextView) view.findViewById(R.id.tv_reg_classid);
			this.mTextViewClassName = (TextView) view.findViewById(R.id.tv_reg_classname);
		}

	}

}
