/*
 * Resets a password from a phone number, a verification code and a new password entered twice.
 * Button clicks go to ForgetPWDPresenter, which reports back through the ForgetPWDInerface
 * callbacks implemented here. The fields are bound by ViewUtils.inject from their ViewInject
 * annotations. So inject must run after the layout is set and before the presenter or any click
 * uses them.
 */
package com.telnorix.risk.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.presenter.findpwd.ForgetPWDInerface;
import com.telnorix.risk.presenter.findpwd.ForgetPWDPresenter;

public class ForgetPWDActivity extends BaseActivity implements
		ForgetPWDInerface {

	private ForgetPWDPresenter forgetPWDPresenter;
	@ViewInject(R.id.forget_phone)
	private EditText phoneNumEdit;
	@ViewInject(R.id.forget_verification)
	private EditText verificationEdit;
	@ViewInject(R.id.forget_verification_btn)
	private Button verificationBtn;
	@ViewInject(R.id.find_newpwd)
	private EditText newPWDEdit;
	@ViewInject(R.id.find_repeatpwd)
	private EditText repeatPWDEdit;
	@ViewInject(R.id.forget_now)
	private Button regBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_findpwd, R.string.findpwd);
		ViewUtils.inject(this);
		forgetPWDPresenter = new ForgetPWDPresenter(this);
		initView();
	}

	private void initView() {
		showPage();
	}

	@Override
	protected void retryLoading() {

	}

	@OnClick({ R.id.forget_verification_btn, R.id.forget_now })
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.forget_verification_btn:
			// The phone text is passed as typed; checking it is left to the presenter, which
			// answers through inputError or phoneNotRegister.
			forgetPWDPresenter.getVerification(phoneNumEdit.getText()
					.toString());
			break;
		case R.id.forget_now:
			// The reset request is sent only when both new-password fields match by
			// StringUtils.isEquals; otherwise a mismatch toast is shown and nothing is sent.
			if (StringUtils.isEquals(newPWDEdit.getText().toString(), repeatPWDEdit.getText()
					.toString())) {
				forgetPWDPresenter.findNow(phoneNumEdit.getText().toString(),
						verificationEdit.getText().toString(), newPWDEdit
						.getText().toString());
			}else{
				showToast("密码输入不一致");
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	public void onTicker(String text) {
		// Shows the remaining count before the retry label, e.g. text "59" gives "(59)重新获取".
		verificationBtn.setText("("+text+")重新获取");
	}

	@Override
	public void timeFinish() {
		// Undoes what getVerification sets: the blue background, the retry label and the enabled
		// state come back.
		verificationBtn.setBackgroundResource(R.drawable.roundbutton_01b6d3);
		verificationBtn.setText(getString(R.string.againverification));
		verificationBtn.setEnabled(true);
	}

	@Override
	public void phoneNotRegister() {
		showToast(getString(R.string.phoneNotRegister));
	}

	@Override
	public void inputError(int inputillegal) {
		showToast(getString(inputillegal));
	}

	@Override
	public void findSuccess() {
		defaultFinish();
	}

	@Override
	public void findFailed() {
		showToast("访问服务器失败，请您稍后重试。");
	}

	@Override
	public void getVerification() {
		// Disabled with a grey background, so no new code can be requested until timeFinish
		// enables the button again.
		verificationBtn.setEnabled(false);
		verificationBtn.setBackgroundResource(R.drawable.roundbutton_999999);
	}

	@Override
	public void CaptchaError() {
		showToast(R.string.verificationnotsame);
	}

}
