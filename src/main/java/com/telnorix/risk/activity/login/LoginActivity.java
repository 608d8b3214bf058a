/*
 * Signs a user in, or sends them to registration or password recovery. onCreate skips to
 * MainActivity when a stored pkey exists. Otherwise the login button passes the username and
 * password to LoginPresenter, which answers through the LoginInterface callbacks. On success the
 * user JSON is saved, the push alias and tags are set and MainActivity opens. The register button
 * opens a bottom dialog whose buttons are handled by onClick here.
 */
package com.telnorix.risk.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.view.customshapimageview.CustomShapeImageView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.activity.register.teacher.OpenKindergartenActivity;
import com.telnorix.risk.presenter.login.LoginInterface;
import com.telnorix.risk.presenter.login.LoginPresenter;
import com.telnorix.risk.utils.UserInfo;

import java.util.HashSet;
import java.util.Set;

public class LoginActivity extends BaseActivity implements LoginInterface, View.OnClickListener{

	private LoginPresenter loginPresenter;
	private Dialog dialog;
	@ViewInject(R.id.edittext_username)
	private EditText usernameEditText;
	@ViewInject(R.id.edittext_pwd)
	private EditText pwdEditText;
	@ViewInject(R.id.login_logo)
	private CustomShapeImageView logoView;

	private UserInfo user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-blank stored pkey counts as already signed in, so the login screen is skipped.
		if(!StringUtils.isBlank(new UserInfo(this).getPkey())){
			openActivity(MainActivity.class);
			defaultFinish();
		}
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		// Both user and the presenter are created before initLogo, which reads the last photo from
		// user.
		user = new UserInfo(this);
		loginPresenter = new LoginPresenter(this);
		initLogo();
	}
	
	@Override
	protected void retryLoading() {
		
	}
	
	/**
	 * init LogoView
	 */
	private void initLogo() {
		// The rectangle is the default; the circle is used only when a last photo URL exists, and
		// the photo loads into it.
		logoView.setShape(CustomShapeImageView.RECTANGLE);
		if(!StringUtils.isBlank(user.getLastPhoto())){
			logoView.setShape(CustomShapeImageView.CIRCLE);
			ImageLoader.getInstance().displayImage(user.getLastPhoto(), logoView);
		}
		
	}

	@OnClick({ R.id.login_btn,R.id.register_btn, R.id.forgetpwd})
	public void onBtnClick(View view) {
		switch (view.getId()) {
			case R.id.login_btn:
				// The login call is made only when hasNetConnection returns true.
				if (hasNetConnection()) {
					loginPresenter.login(usernameEditText.getText().toString(),
							pwdEditText.getText().toString());
				}
				break;
			case R.id.register_btn:
				showShareDialog();
				break;
			case R.id.forgetpwd:
				openActivity(ForgetPWDActivity.class);
				break;
		}
	}
	
	public void showShareDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_register,
				null);
		Button registerteacher = (Button) view
				.findViewById(R.id.registe_teacher);
		Button registerleader = (Button) view.findViewById(R.id.registe_leader);
		RelativeLayout registercancel = (RelativeLayout)view.findViewById(R.id.register_cancel);
		
		registerleader.setOnClickListener(this);
		registerteacher.setOnClickListener(this);
		registercancel.setOnClickListener(this);
		// One Dialog is kept and reused; each call inflates a new view and sets it as content, so
		// listeners are attached afresh every time.
		if (dialog == null) {
			dialog = new Dialog(this);
		}
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Window settings are applied after show. Zero padding, full width, wrap height and bottom
		// gravity make the dialog a bottom sheet across the screen over a transparent background.
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setWindowAnimations(R.style.AnimBottom);
		win.setBackgroundDrawableResource(R.color.transparent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	public void inputError(int msg) {
		showToast(msg);
	}

	@Override
	public void loginSuccess(String userJson) {
		user.saveUserInfo(userJson);
		// Tags are the class id and the organisation id; since they go into a set, equal ids give
		// a single tag.
		Set<String> set = new HashSet<String>();
		set.add(user.getClassid());
		set.add(user.getOrgid());
		// The user id becomes the push alias.
		JPushInterface.setAliasAndTags(getApplicationContext(), user.getUserid(),set);
		openActivity(MainActivity.class);
		defaultFinish();

	}

	@Override
	public void loginFailed() {
		showToast("请检查用户名密码是否输入正确");
	}

	@Override
	public void netError() {
		showToast(R.string.neterror);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.registe_teacher:
			// Teacher registration starts with picking a school. This screen closes, and
			// BindSchoolActivity comes back here by opening a new LoginActivity.
			openActivity(BindSchoolActivity.class);
			defaultFinish();
			break;
		case R.id.registe_leader:
			intent = new Intent(LoginActivity.this, OpenKindergartenActivity.class);
			// Marks the launch with the extra from set to home.
			intent.putExtra("from", "home");
	    	startActivity(intent);
	    	finish();
			break;
		case R.id.register_cancel:
			// Only this button closes the dialog, since touches outside it are ignored.
			dialog.cancel();
			break;
		}
	}
	
}
