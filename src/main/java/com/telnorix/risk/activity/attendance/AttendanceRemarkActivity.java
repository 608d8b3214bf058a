/*
 * Lets the user edit a remark and hand it back to the caller. The text arrives in the "data" extra
 * and is placed in the edit box. The title bar's save button returns the edited text in "data"
 * with result code 501 and closes the screen. Field and click bindings come from annotations
 * applied by ViewUtils.inject, which runs after the layout is set and before the fields are used.
 */
package com.telnorix.risk.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;

public class AttendanceRemarkActivity extends BaseActivity {
	
	@ViewInject(R.id.et_attendanceremark_content)
	private EditText et_contents;

	@ViewInject(R.id.title_text_right)
	private TextView tv_right_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_attendance_remark, "备注");
		ViewUtils.inject(this);
		showPage();
		if (getIntent() != null) {
			et_contents.setText(getIntent().getStringExtra("data"));
		}
		tv_right_ok.setText("保存");
		tv_right_ok.setVisibility(View.VISIBLE);
	}

	@Override
	protected void retryLoading() {

	}

	@OnClick(R.id.title_text_right)
	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.title_text_right:
			confirmAndFinish();
			break;

		default:
			break;
		}
	}

	private void confirmAndFinish() {
		Intent intent = new Intent();

		intent.putExtra("data", et_contents.getText().toString());
		// A back press finishes without this intent, so only the save button delivers the edited
		// text to the caller.
		this.setResult(501, intent);
		finish();
	}
}
