/*
 * Shows the action menu for one class: add a teacher, rename the class, or delete it. setClassInfo
 * stores the organization id, class id and name, and shows the name. Each option closes this menu,
 * passes the relevant values to a prebuilt follow-up dialog and shows it. The rename and delete
 * dialogs share this menu's listener, so their results reach the same IPriorityListener.
 */
package com.telnorix.risk.activity.register.teacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.register.teacher.IPriorityListener;

public class AddMenuDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private IPriorityListener mListener;

	private TextView tvClassName;
	private AddTeacherMenuDialog dialogAddTeacherMenu;
	private ModifyClassNameDialog dialogModifyClassName;
	private DeleteClassDialog dialogDeleteClass;

	private String mOrgid;
	private String mClassid;
	private String mClassName;

	public AddMenuDialog(Context context,IPriorityListener listener) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_classes_addmenu);

		mContext = context;
		mListener = listener;

		init();
	}

	/**
	 * Must run before show(), because the option handlers pass these fields on without checks.
	 */
	public void setClassInfo(String orgid, String classid, String className) {
		this.mOrgid = orgid;
		this.mClassid = classid;
		this.mClassName = className;
		tvClassName.setText(className);
	}

	private void init() {
		tvClassName = (TextView) findViewById(R.id.classesmenu_tvClassName);
		TextView tvAddTeacher = (TextView) findViewById(R.id.classesmenu_tvAddTeacher);
		TextView tvModifyClassName = (TextView) findViewById(R.id.classesmenu_tvModifyClassName);
		TextView tvDeleteClass = (TextView) findViewById(R.id.classesmenu_tvDeleteClass);

		tvAddTeacher.setOnClickListener(this);
		tvModifyClassName.setOnClickListener(this);
		tvDeleteClass.setOnClickListener(this);

		// Built once and reused on every click. The constructor assigns mContext and mListener
		// before calling init, so these dialogs receive them.
		dialogAddTeacherMenu = new AddTeacherMenuDialog(mContext);
		dialogModifyClassName = new ModifyClassNameDialog(mContext, mListener);
		dialogDeleteClass = new DeleteClassDialog(mContext, mListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classesmenu_tvAddTeacher:
			dismiss();
			
			dialogAddTeacherMenu.setClassid(mOrgid, mClassid);
			dialogAddTeacherMenu.show();
			break;

		case R.id.classesmenu_tvModifyClassName:
			dismiss();
			
			// The argument order differs from the other calls: class id, name, then org id.
			dialogModifyClassName.setClassInfo(mClassid, mClassName, mOrgid);
			dialogModifyClassName.show();
			break;
			
		case R.id.classesmenu_tvDeleteClass:
			dismiss();
			
			// The delete dialog needs no org id, only the id and the name for its prompt.
			dialogDeleteClass.setClassInfo(mClassid, mClassName);
			dialogDeleteClass.show();
			break;
			
		default:
			break;
		}
	}
}
