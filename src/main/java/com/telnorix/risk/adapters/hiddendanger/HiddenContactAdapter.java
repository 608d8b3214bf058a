package com.telnorix.risk.adapters.hiddendanger;

import android.content.Context;

import com.telnorix.risk.activity.hiddendanger.HiddenContactActivity;
import com.telnorix.risk.control.contract.adapter.SortAdapter;
import com.telnorix.risk.control.contract.bean.SortModel;

import java.util.List;

/**
 * Rectifier picker of HiddenContactActivity: the organisation's users in letter groups, as the
 * contact picker shows them. The checked users are kept in HiddenContactActivity.namesCon /
 * numbersCon (name and USERID at the same index), which the activity returns when the user finishes.
 */
public class HiddenContactAdapter extends SortAdapter {

	public HiddenContactAdapter(Context mContext, List<SortModel> list) {
		// Handing over the activity's static lists makes SortAdapter's check marks and toggles act
		// on the users HiddenContactActivity returns rather than on ContractSelActivity's lists.
		super(mContext, list, HiddenContactActivity.namesCon, HiddenContactActivity.numbersCon);
	}
}
