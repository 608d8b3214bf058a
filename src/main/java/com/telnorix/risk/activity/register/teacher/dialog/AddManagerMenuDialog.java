/*
 * Offers two ways to add a manager: entering one by hand or picking from contacts. Each opens its
 * own activity for a result and then closes the menu. The host context must be an Activity,
 * because both branches cast it, and a ClassCastException follows otherwise. The host tells the
 * outcomes apart by request code: 201 for manual entry, 101 for contacts.
 */
package com.telnorix.risk.activity.register.teacher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.register.teacher.AddManagerActivity;
import com.telnorix.risk.control.contract.activity.ContractSelActivity;

public class AddManagerMenuDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private String mOrgid;

	public AddManagerMenuDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_classes_addmanagermenu);
		mContext = context;
		init();
	}

	private void init() {
		TextView tvManual = (TextView) findViewById(R.id.addmanagermenu_tvManual);
		TextView tvContact = (TextView) findViewById(R.id.addmanagermenu_tvContact);

		tvManual.setOnClickListener(this);
		tvContact.setOnClickListener(this);
	}

	/**
	 * Must be called before the manual option is chosen; only that branch passes the org id on.
	 */
	public void setOrg(String orgid) {
		this.mOrgid = orgid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addmanagermenu_tvManual:
			Intent intent = new Intent(mContext, AddManagerActivity.class);
			intent.putExtra("orgid", mOrgid);
			((Activity) mContext).startActivityForResult(intent, 201);

			dismiss();
			break;

		case R.id.addmanagermenu_tvContact:
			Intent intentC = new Intent(mContext, ContractSelActivity.class);
			// The contacts screen gets only this type tag, not the org id.
			intentC.putExtra("type", "addmanager");
			((Activity) mContext).startActivityForResult(intentC, 101);

			dismiss();
			break;

		default:
			break;
		}

	}

}
