/*
 * A title-less dialog for renaming a class. The caller constructs it with a listener, calls
 * setClassInfo to supply the id, current name and org id, then shows it. OK validates the trimmed
 * input and closes the dialog without a request when the name is unchanged. Otherwise it sends the
 * id, new name and org id through AsyncTaskUtils. A successful reply notifies the listener with
 * "update" and closes the dialog, while every other reply leaves it open with a toast.
 */
package com.telnorix.risk.activity.register.teacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.register.teacher.IPriorityListener;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ModifyClassNameDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private EditText etClassName;
	private IPriorityListener mListener;
	
	private String mClassID;
	private String mClassName;
	private String mOrgid;
	
	public ModifyClassNameDialog(Context context, IPriorityListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_classes_modifyclassname);
		init();
	}
	
	private void init() {
		etClassName = (EditText) findViewById(R.id.modifyclassname_etClassName);
		Button btnOK = (Button) findViewById(R.id.modifyclassname_btnOK);
		Button btnCancel = (Button) findViewById(R.id.modifyclassname_btnCancel);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
	/**
	 * Must be called before OK is pressed: mClassID, mClassName and mOrgid stay null until then,
	 * and they feed both the unchanged-name check and the request parameters.
	 */
	public void setClassInfo(String classID, String className, String orgid) {
		this.mClassID = classID;
		this.mClassName = className;
		this.mOrgid = orgid;
		etClassName.setText(className);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifyclassname_btnCancel:
			this.dismiss();
			break;
		case R.id.modifyclassname_btnOK:
			modifyClassName();
			break;
		}
	}
	
	private void modifyClassName() {
		final String className = etClassName.getText().toString().trim();
		// Both this empty check and the comparison below use the trimmed text, so "  A " against a
		// stored "A" counts as unchanged and just closes the dialog.
		if (className.isEmpty()) {
			Toast.makeText(mContext, "请输入班级名称", Toast.LENGTH_SHORT).show();
		} else {
			String checkResult = StringUtils.checkIllegalCharacter(className);
			if (!checkResult.isEmpty()) {
				Toast.makeText(mContext, "班级名称包含非法字符" + checkResult + "，请您重新输入。", Toast.LENGTH_SHORT).show();
			} else {
				if (!className.equals(mClassName)) {
					JSONArray jaParams = new JSONArray();
					jaParams.put(mClassID);
					jaParams.put(className);
					jaParams.put(mOrgid);
					new AsyncTaskUtils() {
						@Override
						public void getResult(JSONArray res) {
							try {
								// A one-element reply is read as a count. [1] refreshes and closes
								// the dialog, while [0] or a non-numeric value falls through to
								// the generic failure toast. An empty array makes getInt(0) throw,
								// which also ends at that toast.
								if (res != null && res.length() <= 1) {
									int result = res.getInt(0);
									if (result > 0) {
										mListener.refreshGroup(mClassID, className, "update");
										ModifyClassNameDialog.this.dismiss();
										return;
									} 
								} else {
									// With two or more elements, only a second element equal to
									// "NAME REPEAT" gets its own toast, and any other second
									// element reaches the generic failure toast. A null reply gets
									// the network toast.
									if (res != null && res.length() > 1) {
										String resinfo = res.getString(1);
										if (resinfo != null && resinfo.equals("NAME REPEAT")) {
											Toast.makeText(mContext, "班级名称已存在，请您重新输入。", Toast.LENGTH_SHORT).show();
											return;
										} 
									} else {
										Toast.makeText(mContext, "访问服务器失败，请您检查网络。", Toast.LENGTH_SHORT).show();
										return;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Toast.makeText(mContext, "修改班级名称失败，请联系管理人员。", Toast.LENGTH_SHORT).show();
						}
					}.execute("com.telnorix.risk.register.ModifyClassNameICuai",
							jaParams.toString());
				} else {
					this.dismiss();
				}
			}
		}
	}

}
