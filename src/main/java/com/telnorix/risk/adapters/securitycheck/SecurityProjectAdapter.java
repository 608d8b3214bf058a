/*
 * Binds a list of SecurityCheckModel items to rows that show an id, a name and two radio buttons,
 * and keeps each model's mResult in step with those buttons. getView reads mResult to draw the
 * row, and the click listeners write mResult back into the same model object, so the caller's list
 * is changed in place. Marking a row as a problem also reports the row view through
 * SecurityProjectInterface; marking it yes does not.
 */
package com.telnorix.risk.adapters.securitycheck;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.model.securitycheck.SecurityCheckModel;

import java.util.ArrayList;

public class SecurityProjectAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current
	 * list.
	 */
	private ArrayList<SecurityCheckModel> mArrayList;
	private LayoutInflater mLayoutInflater;
	private SecurityProjectInterface mSecurityProjectInterface;

	public SecurityProjectAdapter(LayoutInflater mLayoutInflater,
			ArrayList<SecurityCheckModel> mArrayList,
			SecurityProjectInterface mSecurityProjectInterface) {
		this.mLayoutInflater = mLayoutInflater;
		this.mArrayList = mArrayList;
		this.mSecurityProjectInterface = mSecurityProjectInterface;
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
		// The id is just the position, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a row is inflated only when no old one is offered, and its ViewHolder
		// is kept in the tag so later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = this.mLayoutInflater.inflate(
					R.layout.securitycheck_projectcheck_listitem, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final View mView = convertView;
		final SecurityCheckModel mSecurityProjectModel = mArrayList.get(position);

		viewHolder.mTextViewProjectId.setText(mSecurityProjectModel.mId);
		viewHolder.mTextViewProjectName
				.setText(mSecurityProjectModel.mName);

		// Both buttons are reset to unchecked and enabled on every bind, because a recycled row
		// still carries the state of the item it showed before.
		viewHolder.mRadioButtonYes.setButtonDrawable(R.drawable.select);
		viewHolder.mRadioButtonYes.setChecked(false);
		viewHolder.mRadioButtonYes.setSelected(false);
		viewHolder.mRadioButtonYes.setEnabled(true);

		viewHolder.mRadioButtonProblem.setButtonDrawable(R.drawable.select);
		viewHolder.mRadioButtonProblem.setChecked(false);
		viewHolder.mRadioButtonProblem.setSelected(false);
		viewHolder.mRadioButtonProblem.setEnabled(true);

		// Null or empty mResult leaves both buttons unchecked. "1" checks yes; any other value
		// checks problem and disables both buttons, so a row already marked as a problem can no
		// longer be changed here.
		if (mSecurityProjectModel.mResult != null
				&& !"".equals(mSecurityProjectModel.mResult)) {
			if (mSecurityProjectModel.mResult.equals("1")) {
				viewHolder.mRadioButtonYes.setChecked(true);
				viewHolder.mRadioButtonYes.setSelected(true);
				viewHolder.mRadioButtonYes
						.setButtonDrawable(R.drawable.selected);
			} else {
				viewHolder.mRadioButtonProblem.setChecked(true);
				viewHolder.mRadioButtonProblem.setSelected(true);
				viewHolder.mRadioButtonProblem
						.setButtonDrawable(R.drawable.selected);

				viewHolder.mRadioButtonYes.setEnabled(false);
				viewHolder.mRadioButtonProblem.setEnabled(false);
			}
		}
		final SecurityProjectAdapter.ViewHolder holder = viewHolder;
		// Listeners are replaced on every bind so they capture the model at the current position
		// rather than the row's previous item.
		viewHolder.mRadioButtonYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				holder.mRadioButtonYes.setButtonDrawable(R.drawable.selected);
				holder.mRadioButtonYes.setChecked(true);
				holder.mRadioButtonYes.setSelected(true);

				holder.mRadioButtonProblem.setButtonDrawable(R.drawable.select);
				holder.mRadioButtonProblem.setChecked(false);
				holder.mRadioButtonProblem.setSelected(false);
				mSecurityProjectModel.mResult = "1";
			}
		});
		viewHolder.mRadioButtonProblem
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						holder.mRadioButtonProblem
								.setButtonDrawable(R.drawable.selected);
						holder.mRadioButtonProblem.setChecked(true);
						holder.mRadioButtonProblem.setSelected(true);

						holder.mRadioButtonYes
								.setButtonDrawable(R.drawable.select);
						holder.mRadioButtonYes.setChecked(false);
						holder.mRadioButtonYes.setSelected(false);
						mSecurityProjectModel.mResult = "2";
						// Only the problem choice calls back, and it passes the whole row view
						// rather than the button.
						mSecurityProjectInterface.selectCheckResult(mView);
					}
				});
		return convertView;
	}

	/**
	 * Caches the four child views of one inflated row; if an id is missing from the layout, its
	 * field is null and binding fails.
	 */
	public class ViewHolder {
		public TextView mTextViewProjectId;
		public TextView mTextViewProjectName;
		public RadioButton mRadioButtonYes;
		public RadioButton mRadioButtonProblem;

		public ViewHolder(View itemView) {
			mTextViewProjectId = (TextView) itemView
					.findViewById(R.id.tv_security_project_item_projectid);
			mTextViewProjectName = (TextView) itemView
					.findViewById(R.id.tv_security_projectcheck_item_projectname);
			mRadioButtonYes = (RadioButton) itemView
					.findViewById(R.id.rb_security_projectcheck_item_yes);
			mRadioButtonProblem = (RadioButton) itemView
					.findViewById(R.id.rb_security_projectcheck_item_problem);
		}
	}
}
