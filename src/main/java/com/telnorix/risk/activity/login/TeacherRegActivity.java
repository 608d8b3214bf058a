/*
 * Collects a teacher's name, phone, verification code and password, and leaves the code request
 * and registration to TeacherRegPresenter, which answers through the TeacherRegInerface callbacks
 * implemented here. The org and class ids from the launching intent go to the presenter, while the
 * org and class names are kept for the screen that follows. After a successful registration the
 * activity logs in with the same phone and password, stores the returned user data, binds the push
 * alias and tags, and opens TeacherAfterRegActivity. It then calls exit on LoginActivityManage,
 * with which it registered itself in onCreate.
 */
package com.telnorix.risk.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.presenter.teacherreg.TeacherRegInerface;
import com.telnorix.risk.presenter.teacherreg.TeacherRegPresenter;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.LoginActivityManage;
import com.telnorix.risk.utils.UserInfo;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class TeacherRegActivity extends BaseActivity implements TeacherRegInerface {
	private EditText etregteachername, etimcellphone, etidentifycode, etpassword;
	private Button btngetidentifycode, btnreg;
	private CheckBox ivagreeprotocol;
	private TeacherRegPresenter presenter;
	private String orgName, className, classid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_teacherreg, "注册信息");
		ViewUtils.inject(this);
		presenter = new TeacherRegPresenter(this);
		// The presenter must exist before readParams, which hands it the org and class ids; a null
		// intent leaves those ids and the kept names unset.
		readParams();
		initView();
		showPage();
		LoginActivityManage.getInstance().addActivity(this);
	}
	
	private void readParams(){
		Intent intent = getIntent();
		if(intent!=null){
			final String orgId = intent.getStringExtra("orgid");
			final String classId = intent.getStringExtra("classid");
			final String orgName = intent.getStringExtra("orgname");
			final String className = intent.getStringExtra("classname");
			presenter.setid(orgId, classId);
			this.classid = classId;
			this.orgName = orgName;
			this.className = className;
		}
	};

	private void initView() {
		etregteachername = (EditText) findViewById(R.id.et_reg_teachername);
		etimcellphone = (EditText) findViewById(R.id.et_imcellphone);
		etidentifycode = (EditText) findViewById(R.id.et_identifycode);
		btngetidentifycode = (Button) findViewById(R.id.btn_getidentifycode);
		etpassword = (EditText) findViewById(R.id.et_password);
		btnreg = (Button) findViewById(R.id.btn_reg);
		ivagreeprotocol = (CheckBox) findViewById(R.id.iv_agreeprotocol);

		ivagreeprotocol
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Keeps the register button enabled only while the agreement box is
						// ticked; onBtnClick checks the box again before it calls reg.
						btnreg.setEnabled(isChecked);
					}
				});
	}

	@Override
	protected void retryLoading() {

	}

	@OnClick({ R.id.btn_getidentifycode, R.id.btn_reg,R.id.tv_protocol })
	public void onBtnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_getidentifycode:
			// 获取验证码
			presenter.getVerification(etimcellphone.getText().toString());
			break;
		case R.id.btn_reg:
			// 注册
			if (ivagreeprotocol.isChecked()) {
				// The four field values are passed exactly as typed, with no checks in this class.
				presenter.reg(etregteachername.getText().toString(), etimcellphone.getText().toString(), etidentifycode.getText().toString(),
						etpassword.getText().toString());
			}

			break;
		case R.id.tv_protocol:
			Intent intent = new Intent(this, NewWebActivity.class);
			intent.putExtra("url", "http://portal.example/agreement");
			intent.putExtra("title", "软件许可及服务协议");
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onTicker(String text) {
		// Shows the countdown text inside brackets ahead of the retry wording; for example, a text
		// of 59 gives "(59)" followed by that wording.
		btngetidentifycode.setText("(" + text + ")重新获取");
	}

	@Override
	public void timeFinish() {
		// Ends the countdown started in getVerification by restoring the active background, the
		// retry label and the enabled state.
		btngetidentifycode.setBackgroundResource(R.drawable.roundbutton_01b6d3);
		btngetidentifycode.setText(getString(R.string.againverification));
		btngetidentifycode.setEnabled(true);
	}

	@Override
	public void CaptchaError() {
		showToast(R.string.verificationnotsame);
	}

	@Override
	public void phoneHasRegister() {
		showToast(getString(R.string.phoneisexist));
	}

	@Override
	public void inputError(int inputillegal) {
		showToast(getString(inputillegal));
	}

	@Override
	public void regSuccess() {
		// The login body is a JSON array of phone, password and the string "1", in that order,
		// read from the same fields that were just used to register.
		JSONArray jsonArray = new JSONArray();
		try {
			jsonArray.put(etimcellphone.getText().toString());
			jsonArray.put(etpassword.getText().toString());
			jsonArray.put("1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncTaskUtils loginRequest = new AsyncTaskUtils(this, 2) {

			@Override
			public void getResult(JSONArray jsonArray) {
				try {
					if (jsonArray.length() > 0) {
						UserInfo userinfo = new UserInfo(getApplicationContext());
						// The first response element goes whole to saveUserInfo; the class id, org
						// id and user id used for the push binding are then read back from
						// UserInfo.
						userinfo.saveUserInfo(jsonArray.getString(0));
						// 绑定极光推送。
						Set<String> tag = new HashSet<String>();
						tag.add(userinfo.getClassid());
						tag.add(userinfo.getOrgid());
						JPushInterface.setAliasAndTags(getApplicationContext(),
								userinfo.getUserid(), tag);
						Bundle bundle = new Bundle();
						bundle.putString("teachername", etregteachername.getText().toString());
						bundle.putString("classid", classid);
						bundle.putString("classname", className);
						bundle.putString("orgname", orgName);
						// Forwards the teacher name typed here together with the class id and the
						// names from the launching intent, which are the extras
						// TeacherAfterRegActivity reads.
						openActivity(TeacherAfterRegActivity.class, bundle);
					} else {
						openActivity(LoginActivity.class);
					}
				} catch (Exception e) {
					// An empty response, or any exception while handling it, sends the user to the
					// login screen instead.
					openActivity(LoginActivity.class);
				}
				// Runs on every outcome, after the next screen has already been opened.
				LoginActivityManage.getInstance().exit();
			}
		};
		loginRequest
				.execute("com.telnorix.common.LoginService",
						jsonArray.toString());
	}

	@Override
	public void regFailed() {
		showToast("访问服务器失败，请您稍后重试。");
	}

	@Override
	public void getVerification() {
		// 开始获取验证码
		btngetidentifycode.setEnabled(false);
		// Disables the code button and greys it out, so it cannot be tapped again until timeFinish
		// re-enables it.
		btngetidentifycode.setBackgroundResource(R.drawable.roundbutton_999999);
	}
}
