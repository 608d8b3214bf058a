/*
 * Asks for confirmation before deleting a class, then sends the class id to a server service.
 * setClassInfo must come first: it stores the id and name and puts the name into the prompt. The
 * dialog closes as soon as the request is started. The later result either tells the listener to
 * remove the class with the "delete" action or shows a toast, using the stored name in both cases.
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
import org.json.JSONException;

public class DeleteClassDialog extends Dialog implements View.OnClickListener {
	// 上下文
	private Context mContext;
	private IPriorityListener mListener;
	private TextView tvTip;
	private String mClassID;
	private String mClassName;

	public DeleteClassDialog(Context context,IPriorityListener listener) {
		super(context);
		
		this.mContext = context;
		this.mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_classes_deleteclass);

		init();
	}

	private void init() {
		tvTip = (TextView) findViewById(R.id.deleteclass_tvTip);
		Button btnOK = (Button) findViewById(R.id.deleteclass_btnOK);
		Button btnCancel = (Button) findViewById(R.id.deleteclass_btnCancel);

		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
	/**
	 * Later calls overwrite the id and name that the next delete and its callback use.
	 */
	public void setClassInfo(String classid, String classname) {
		this.mClassID = classid;
		this.mClassName = classname;
		tvTip.setText("\u60a8\u786e\u5b9a\u5220\u9664[" + classname + "]\u5417\uff1f\n\u5220\u9664\u73ed\u7ea7\u540e\uff0c\u73ed\u7ea7\u6570\u636e\u65e0\u6cd5\u6062\u590d\u3002\u8bf7\u8c28\u614e\u64cd\u4f5c\u3002");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteclass_btnCancel:
			dismiss();
			break;

		// The request is started first; dismiss does not clear mClassID or mClassName, so the
		// callback still reads them.
		case R.id.deleteclass_btnOK:
			deleteClass();

			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Only the class id is sent.
	 */
	private void deleteClass() {
		JSONArray jaParams = new JSONArray();
		jaParams.put(mClassID);

		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray array) {
				// Exactly one entry counts as success. With two or more, index 1 is a status word,
				// and "HAVE STUDENT" gets its own toast naming the class. Any other word, a
				// JSONException, or a null or empty result ends at the generic failure toast.
				if (array != null && array.length() == 1) {
					// 成功
					mListener.refreshGroup(mClassID, mClassName, "delete");
				} else {
					// 失败
					if(array != null && array.length() > 1){
						try {
							String resinfo = array.getString(1);
							if(resinfo.equals("HAVE STUDENT")){
								Toast.makeText(mContext, "\u3010" + mClassName + "\u3011\u6709\u5b66\u751f\uff0c\u4e0d\u80fd\u5220\u9664\u3002", Toast.LENGTH_SHORT).show();
								return;
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Toast.makeText(mContext, "\u5220\u9664\u73ed\u7ea7\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u4eba\u5458\u3002", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("com.telnorix.risk.register.DeleteClassICuai", jaParams.toString());
	}
}
