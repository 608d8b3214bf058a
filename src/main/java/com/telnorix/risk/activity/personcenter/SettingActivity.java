package com.telnorix.risk.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.activity.login.ForgetPWDActivity;
import com.telnorix.risk.activity.login.LoginActivity;
import com.telnorix.risk.utils.UserInfo;

/**
 * 设置: change the password, or log out.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_settting, R.string.settting);
		showPage();
	}

	@OnClick({ R.id.settting_modifypwd, R.id.setting_quit })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.settting_modifypwd:// 修改密码
			openActivity(ForgetPWDActivity.class);
			break;
		case R.id.setting_quit:// 退出登录
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the stored user, so LoginActivity shows the form, and starts it as the only screen of
	 * a new task: the main screen under this one is closed with it.
	 */
	private void logout() {
		// This runs before the new screen starts, so LoginActivity finds no stored user.
		new UserInfo(this).removeUserInfo();
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TASK takes effect only together with NEW_TASK. Every activity of the task is
		// finished and LoginActivity becomes its root.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
