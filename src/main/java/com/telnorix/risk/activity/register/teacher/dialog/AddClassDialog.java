/*
 * Collects a class name, checks it locally, and sends the organization id, class type id and name
 * to a server service in one JSON array. setInfo must be called before the OK button is pressed,
 * because the stored ids go into the request unchecked. On success the class id returned by the
 * server goes to the IPriorityListener with the "add" action and the dialog closes. Otherwise a
 * toast explains the failure and the dialog stays open for another try.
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

public class AddClassDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private String mOrgID;
	private String mTypeID;
	private IPriorityListener mListener;

	private EditText etClassName;

	/**
	 * The content view is set before init, since init looks up its widgets in that layout.
	 */
	public AddClassDialog(Context context,IPriorityListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_classes_addclass);
		mContext = context;
		mListener = listener;
		init();
	}

	private void init() {
		etClassName = (EditText) findViewById(R.id.addclass_etClassName);
		Button btnOK = (Button) findViewById(R.id.addclass_btnOK);
		Button btnCancel = (Button) findViewById(R.id.addclass_btnCancel);

		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Called by the class-type chooser right before show(); the values stay until the next call.
	 */
	public void setInfo(String orgid,String typeid){
		this.mOrgID = orgid;
		this.mTypeID = typeid;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addclass_btnCancel:
			dismiss();
			break;

		case R.id.addclass_btnOK:
			addClass();
			break;

		default:
			break;
		}
	}

	private void addClass() {
		// 班级名称
		final String className = etClassName.getText().toString().trim();

		// 判断是否非法
		if (className.isEmpty()) {
			Toast.makeText(mContext, "\u8bf7\u8f93\u5165\u73ed\u7ea7\u540d\u79f0", Toast.LENGTH_SHORT).show();
		} else {
			// An empty result from checkIllegalCharacter means the name passed; otherwise the
			// returned text is shown inside the warning toast.
			String illegal = StringUtils.checkIllegalCharacter(className);
			if (!illegal.isEmpty()) {
				Toast.makeText(mContext, "\u73ed\u7ea7\u540d\u79f0\u5305\u542b\u975e\u6cd5\u5b57\u7b26" + illegal + "\uff0c\u8bf7\u60a8\u91cd\u65b0\u8f93\u5165\u3002", Toast.LENGTH_SHORT).show();
			} else {
				// 【机构ID,班级类型ID,班级名称】
				JSONArray jaParams = new JSONArray();
				// The service reads these by position: organization id, type id, then name.
				jaParams.put(mOrgID);
				jaParams.put(mTypeID);
				jaParams.put(className);

				new AsyncTaskUtils() {
					@Override
					public void getResult(JSONArray array) {
						try {
							// Two or more entries means success, with the new class id at index 1.
							// Exactly one entry is a status word, where "NAME REPEAT" means a
							// duplicate name. Null or empty gets its own toast and returns. An
							// empty class id, any other single status word, or a JSONException
							// falls through to the generic failure toast after the try block.
							if (array != null && array.length() > 1) {
								String classid = array.getString(1);
								if (!classid.isEmpty()) {
									// className is final so this callback can capture it.
									mListener.refreshGroup(classid, className, "add");
									dismiss();
									return;
								}
							} else if (array != null && array.length() > 0 && array.length() <= 1) {
								String resinfo = array.getString(0);
								if (resinfo != null && resinfo.equals("NAME REPEAT")) {
									Toast.makeText(mContext, "\u73ed\u7ea7\u540d\u79f0\u5df2\u5b58\u5728\uff0c\u8bf7\u60a8\u91cd\u65b0\u8f93\u5165\u3002", Toast.LENGTH_SHORT).show();
									return;
								}
							} else {
								Toast.makeText(mContext, "\u8bbf\u95ee\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u60a8\u68c0\u67e5\u7f51\u7edc\u3002", Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(mContext, "\u6dfb\u52a0\u73ed\u7ea7\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u4eba\u5458\u3002", Toast.LENGTH_SHORT).show();
					}
				}.execute("com.telnorix.risk.register.AddClassICuai", jaParams.toString());
			}
		}
	}

}
