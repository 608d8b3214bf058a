/*
 * Confirms removal of a teacher from a class and sends the class id and teacher id to a server
 * service. setTeacherInfo must come first: it stores both ids and the name, and shows the name in
 * the prompt. The dialog closes right after the request starts. A non-empty result reports the
 * teacher to the listener through refreshChild; anything else shows a failure toast.
 */
package com.telnorix.risk.activity.register.teacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.register.teacher.IPriorityListener;
import com.telnorix.risk.utils.AsyncTaskUtils;

import org.json.JSONArray;

public class DeleteTeacherDialog extends Dialog implements View.OnClickListener {
	// 上下文
	private Context mContext;
	private IPriorityListener mListener;
	private TextView tvTip;
	private String mClassID;
	private String mTeacherID;
	private String mTeacherName;

	public DeleteTeacherDialog(Context context,IPriorityListener listener) {
		super(context);
		
		this.mContext = context;
		this.mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_classes_deleteteacher);

		init();
	}

	private void init() {
		tvTip = (TextView) findViewById(R.id.deleteteacher_tvTip);
		
		Button btnOK = (Button) findViewById(R.id.deleteteacher_btnOK);
		Button btnCancel = (Button) findViewById(R.id.deleteteacher_btnCancel);

		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
	/**
	 * Call before show(); later calls overwrite the values used by the next delete.
	 */
	public void setTeacherInfo(String classid, String teacherid, String teachername) {
		this.mClassID = classid;
		this.mTeacherID = teacherid;
		this.mTeacherName = teachername;
		
		tvTip.setText("\u60a8\u786e\u5b9a\u5220\u9664[" + teachername + "]\u5417\uff1f\n\u5220\u9664\u8001\u5e08\u540e\uff0c\u8001\u5e08\u6570\u636e\u65e0\u6cd5\u6062\u590d\u3002\u8bf7\u8c28\u614e\u64cd\u4f5c\u3002");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteteacher_btnCancel:
			dismiss();
			break;

		case R.id.deleteteacher_btnOK:
			// Started before dismiss; the stored ids and name are not cleared by dismiss, so the
			// callback can still use them.
			deleteTeacher();

			dismiss();
			break;

		default:
			break;
		}
	}

	private void deleteTeacher() {
		// The service reads these by position: class id first, then teacher id.
		JSONArray jaParams = new JSONArray();
		jaParams.put(mClassID);
		jaParams.put(mTeacherID);

		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray array) {
				// Any non-empty array is taken as success, whatever its contents; null or empty
				// shows the failure toast.
				if (array != null && array.length() > 0) {
					// 成功
					mListener.refreshChild(mTeacherID, mTeacherName);
				} else {
					// 失败
					Toast.makeText(mContext, "\u5220\u9664\u8001\u5e08\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u4eba\u5458\u3002", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("com.telnorix.risk.register.DeleteTeacherICuai", jaParams.toString());
	}
}
