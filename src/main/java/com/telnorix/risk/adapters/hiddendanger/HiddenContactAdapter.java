package com.telnorix.risk.adapters.hiddendanger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.hiddendanger.HiddenContactActivity;
import com.telnorix.risk.control.contract.bean.SortModel;

import java.util.List;

/**
 * Rectifier picker of HiddenContactActivity: the organisation's users in letter groups, each group
 * headed by its letter. Tapping a row checks or unchecks the user; the checked users are kept in
 * HiddenContactActivity.namesCon / numbersCon (name and USERID at the same index), which the
 * activity returns when the user finishes.
 */
public class HiddenContactAdapter extends BaseAdapter {

	private List<SortModel> list;
	private Context mContext;

	public HiddenContactAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.fragment_phone_constacts_item, parent, false);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final SortModel model = list.get(position);

		// 每组第一行显示字母
		int section = model.getSortLetters().charAt(0);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(model.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvName.setText(model.getName());
		viewHolder.tvNumber.setText(model.getNumber());
		// The marks are read from the picked lists, so they stay right while the list is filtered.
		viewHolder.cbSelected.setChecked(HiddenContactActivity.namesCon.contains(model.getName()));

		final CheckBox cbSelected = viewHolder.cbSelected;
		View.OnClickListener toggle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names are the keys of the user map, so a name finds its one entry.
				int index = HiddenContactActivity.namesCon.indexOf(model.getName());
				if (index != -1) {
					HiddenContactActivity.namesCon.remove(index);
					HiddenContactActivity.numbersCon.remove(index);
					cbSelected.setChecked(false);
				} else {
					HiddenContactActivity.namesCon.add(model.getName());
					HiddenContactActivity.numbersCon.add(model.getNumber());
					cbSelected.setChecked(true);
				}
			}
		};
		viewHolder.llConstact.setOnClickListener(toggle);
		viewHolder.cbSelected.setOnClickListener(toggle);
		return view;
	}

	/**
	 * 根据分类的首字母获取其第一次出现该首字母的位置；-1 when no user is in that group.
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
