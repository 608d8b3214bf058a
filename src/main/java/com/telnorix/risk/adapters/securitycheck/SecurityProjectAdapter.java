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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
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

		viewHolder.mImageViewYes.setButtonDrawable(R.drawable.select);
		viewHolder.mImageViewYes.setChecked(false);
		viewHolder.mImageViewYes.setSelected(false);
		viewHolder.mImageViewYes.setEnabled(true);

		viewHolder.mImageViewProblem.setButtonDrawable(R.drawable.select);
		viewHolder.mImageViewProblem.setChecked(false);
		viewHolder.mImageViewProblem.setSelected(false);
		viewHolder.mImageViewProblem.setEnabled(true);

		if (mSecurityProjectModel.mResult != null
				&& !"".equals(mSecurityProjectModel.mResult)) {
			if (mSecurityProjectModel.mResult.equals("1")) {
				viewHolder.mImageViewYes.setChecked(true);
				viewHolder.mImageViewYes.setSelected(true);
				viewHolder.mImageViewYes
						.setButtonDrawable(R.drawable.selected);
			} else {
				viewHolder.mImageViewProblem.setChecked(true);
				viewHolder.mImageViewProblem.setSelected(true);
				viewHolder.mImageViewProblem
						.setButtonDrawable(R.drawable.selected);

				viewHolder.mImageViewYes.setEnabled(false);
				viewHolder.mImageViewProblem.setEnabled(false);
			}
		}
		final SecurityProjectAdapter.ViewHolder holder = viewHolder;
		viewHolder.mImageViewYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				holder.mImageViewYes.setButtonDrawable(R.drawable.selected);
				holder.mImageViewYes.setChecked(true);
				holder.mImageViewYes.setSelected(true);

				holder.mImageViewProblem.setButtonDrawable(R.drawable.select);
				holder.mImageViewProblem.setChecked(false);
				holder.mImageViewProblem.setSelected(false);
				mSecurityProjectModel.mResult = "1";
			}
		});
		viewHolder.mImageViewProblem
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						holder.mImageViewProblem
								.setButtonDrawable(R.drawable.selected);
						holder.mImageViewProblem.setChecked(true);
						holder.mImageViewProblem.setSelected(true);

						holder.mImageViewYes
								.setButtonDrawable(R.drawable.select);
						holder.mImageViewYes.setChecked(false);
						holder.mImageViewYes.setSelected(false);
						mSecurityProjectModel.mResult = "2";
						mSecurityProjectInterface.selectCheckResult(mView);
					}
				});
		return convertView;
	}

	public class ViewHolder {
		public TextView mTextViewProjectId;
		public TextView mTextViewProjectName;
		public RadioButton mImageViewYes;
		public RadioButton mImageViewProblem;

		public ViewHolder(View convertViewView) {
			mTextViewProjectId = (TextView) convertViewView
					.findViewById(R.id.tv_security_project_item_projectid);
			mTextViewProjectName = (TextView) convertViewView
					.findViewById(R.id.tv_security_projectcheck_item_projectname);
			mImageViewYes = (RadioButton) convertViewView
					.findViewById(R.id.rb_security_projectcheck_item_yes);
			mImageViewProblem = (RadioButton) convertViewView
					.findViewById(R.id.rb_security_projectcheck_item_problem);
		}
	}
}
