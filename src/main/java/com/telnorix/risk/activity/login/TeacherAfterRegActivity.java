/*
 * Shows the screen a teacher sees after registering, and fills three text views with the
 * organisation, class and teacher names taken from intent extras. The import button opens the
 * parent selection screen with an import marker. The later link, the title bar's left button and
 * the back key each open the main screen instead. Every one of these paths finishes this activity,
 * so it does not stay on the back stack.
 */
package com.telnorix.risk.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnorix.risk.R;
import com.telnorix.risk.activity.ClassMemeberSelectParentActivity;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.base.BaseActivity;

public class TeacherAfterRegActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btnimport;
	private TextView tvimportlater, tvorgName, tvclassName, tvteacherName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_afterreg, "注册成功");
		initView();
		// Runs after initView because it writes into the text views that initView looks up; when
		// the intent is null, the views keep whatever text the layout gives them.
		initDatas();
	}

	private void initView() {
		tvorgName = (TextView) findViewById(R.id.tv_orgName);
		tvclassName = (TextView) findViewById(R.id.tv_className);
		tvteacherName = (TextView) findViewById(R.id.tv_teacherName);
		btnimport = (Button) findViewById(R.id.btn_import);
		tvimportlater = (TextView) findViewById(R.id.tv_importlater);
		btnimport.setOnClickListener(this);
		tvimportlater.setOnClickListener(this);

		showPage();

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(MainActivity.class);
				finish();

			}
		});

	}

	@Override
	protected void retryLoading() {

	}

	private void initDatas() {
		Intent intent = getIntent();
		if (intent == null) {

		} else {
			final String teacherName = intent.getStringExtra("teachername");
			final String classId = intent.getStringExtra("classid");
			final String orgName = intent.getStringExtra("orgname");
			final String className = intent.getStringExtra("classname");
			tvorgName.setText(orgName);
			tvclassName.setText(className);
			tvteacherName.setText(teacherName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_import:
			// The only extra passed is from=import; this screen is finished right after, so going
			// back from the selection screen does not return here.
			Intent intent = new Intent(this, ClassMemeberSelectParentActivity.class);
			intent.putExtra("from", "import");
			startActivity(intent);
			finish();
			break;
		case R.id.tv_importlater:
			openActivity(MainActivity.class);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			openActivity(MainActivity.class);
			finish();
			break;
		default:
			break;
		}
		// Returns false for every key, including back, after that key has already opened the main
		// screen and finished this one.
		return false;
	}

}
