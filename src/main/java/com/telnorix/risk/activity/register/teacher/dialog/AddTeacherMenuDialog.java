/*
 * Offers two ways to add a teacher to a class: manual entry or choosing from contacts. They launch
 * for a result with request code 200 or 100, then the menu closes. setClassid supplies the
 * organization and class ids beforehand. The host context must be an Activity for the cast in both
 * launches.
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
import com.telnorix.risk.activity.register.teacher.AddTeacherActivity;
import com.telnorix.risk.control.contract.activity.ContractSelActivity;

public class AddTeacherMenuDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	
	
	private String mOrgid;
	private String mClassid;
	
	public AddTeacherMenuDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_classes_addteachermenu);
		
		mContext = context;
		
		init();
	}

	private void init() {
		TextView tvManual = (TextView)findViewById(R.id.addteachermenu_tvManual);
		TextView tvContact = (TextView)findViewById(R.id.addteachermenu_tvContact);
		
		tvManual.setOnClickListener(this);
		tvContact.setOnClickListener(this);
	}
	
	/**
	 * Called by the class menu just before show(); later calls replace both ids.
	 */
	public void setClassid(String orgid,String classid){
		this.mOrgid = orgid;
		this.mClassid = classid;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addteachermenu_tvManual:
			// An empty class id keeps the menu open and starts nothing. The contacts branch has no
			// such check, and it also passes the org id and a type tag.
			if(!mClassid.isEmpty()){
				Intent intent = new Intent(mContext,AddTeacherActivity.class);
				intent.putExtra("classid", mClassid);
				((Activity)mContext).startActivityForResult(intent, 200);
				
				dismiss();
			}
			break;

		case R.id.addteachermenu_tvContact: {
			Intent intent = new Intent(mContext,ContractSelActivity.class);
			intent.putExtra("orgid", mOrgid);
			intent.putExtra("classid", mClassid);
			intent.putExtra("type", "addteacher");
			((Activity)mContext).startActivityForResult(intent, 100);
			
			dismiss();
			break;
		}

		default:
			break;
		}

	}

}
