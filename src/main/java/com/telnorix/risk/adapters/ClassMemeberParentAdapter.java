package com.telnorix.risk.adapters;

import android.content.Context;

import com.telnorix.risk.control.contract.adapter.ParentSelectInterface;
import com.telnorix.risk.control.contract.adapter.SortAdapter;
import com.telnorix.risk.control.contract.bean.SortModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Phone contacts for picking parents (ClassMemeberSelectParentActivity), in the contact picker's
 * letter groups. Tapping a row checks or unchecks it and reports the row's position and new state
 * to the ParentSelectInterface. The checked contacts are kept by item, so they stay checked while
 * the list is filtered.
 */
public class ClassMemeberParentAdapter extends SortAdapter {

	private ParentSelectInterface parentSelectInterface;
	/**
	 * Membership uses SortModel's equals and hashCode, not the row position.
	 */
	private Set<SortModel> checkedModels = new HashSet<SortModel>();

	public ClassMemeberParentAdapter(Context mContext, List<SortModel> list,
			ParentSelectInterface parentSelectInterface) {
		super(mContext, list, null, null);
		this.parentSelectInterface = parentSelectInterface;
	}

	/**
	 * 单选：取消除 keepPosition 以外所有行的选中状态。
	 */
	public void clearCheckState(int keepPosition) {
		// keepPosition is a position in the list as it is currently shown.
		SortModel keep = getItem(keepPosition);
		boolean keepChecked = checkedModels.contains(keep);
		checkedModels.clear();
		if (keepChecked) {
			checkedModels.add(keep);
		}
		notifyDataSetChanged();
	}

	@Override
	protected boolean isChecked(SortModel model) {
		return checkedModels.contains(model);
	}

	@Override
	protected boolean toggle(int position, SortModel model) {
		// add returns false when the model was already checked. Removing it then gives the flip
		// with one lookup.
		boolean checked = checkedModels.add(model);
		if (!checked) {
			checkedModels.remove(model);
		}
		// The reported position is in the currently shown list, so it changes when that list
		// changes.
		parentSelectInterface.mRadioButtonClick(position, checked);
		return checked;
	}
}
