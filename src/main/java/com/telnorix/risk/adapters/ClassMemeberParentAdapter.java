package com.telnorix.risk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.control.contract.adapter.ParentSelectInterface;
import com.telnorix.risk.control.contract.bean.SortModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Phone contacts for picking parents (ClassMemeberSelectParentActivity), sorted into letter
 * groups, each group headed by its letter. Tapping a row checks or unchecks it and reports the
 * row's position and new state to the ParentSelectInterface. The checked contacts are kept by
 * item, so they stay checked while the list is filtered.
 */
public class ClassMemeberParentAdapter extends BaseAdapter {

	private Context mContext;
	private List<SortModel> list;
	private ParentSelectInterface parentSelectInterface;
	private Set<SortModel> checkedModels = new HashSet<SortModel>();

	public ClassMemeberParentAdapter(Context mContext, List<SortModel> list,
			ParentSelectInterface parentSelectInterface) {
		this.mContext = mContext;
		this.list = list;
		this.parentSelectInterface = parentSelectInterface;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 单选：取消除 keepPosition 以外所有行的选中状态。
	 */
	public void clearCheckState(int keepPosition) {
		SortModel keep = list.get(keepPosition);
		boolean keepChecked = checkedModels.contains(keep);
		checkedModels.clear();
		if (keepChecked) {
			checkedModels.add(keep);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.fragment_phone_constacts_item, parent, false);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final SortModel model = list.get(position);

		// The letter header is shown only on the first row of each group.
		int section = model.getSortLetters().charAt(0);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(model.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvName.setText(model.getName());
		viewHolder.tvNumber.setText(model.getNumber());
		viewHolder.cbSelected.setChecked(checkedModels.contains(model));

		final CheckBox cbSelected = viewHolder.cbSelected;
		View.OnClickListener toggle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = !checkedModels.contains(model);
				if (checked) {
					checkedModels.add(model);
				} else {
					checkedModels.remove(model);
				}
				cbSelected.setChecked(checked);
				parentSelectInterface.mRadioButtonClick(position, checked);
			}
		};
		viewHolder.llConstact.setOnClickListener(toggle);
		viewHolder.cbSelected.setOnClickListener(toggle);
		return view;
	}

	/**
	 * 根据分类的首字母获取其第一次出现该首字母的位置；-1 when no contact is in that group.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	final static class ViewHolder {
		TextView tvLetter;
		View llConstact;
		TextView tvName;
		TextView tvNumber;
		CheckBox cbSelected;

		ViewHolder(View view) {
			tvLetter = (TextView) view.findViewById(R.id.catalog);
			llConstact = view.findViewById(R.id.ll_constact);
			tvName = (TextView) view.findViewById(R.id.title);
			tvNumber = (TextView) view.findViewById(R.id.number);
			cbSelected = (CheckBox) view.findViewById(R.id.selected);
		}
	}
}
