/*
 * Shows an about screen with links that open an introduction page and the service agreement in
 * NewWebActivity. It also shows a line stating whether a newer app version exists. Every version
 * check goes through checkUpdate, which queries CheckVersionService and passes any non-empty
 * reply, along with its when value, to appVersionInfo. Opening the screen checks with 2 and
 * tapping the update row checks with 1; only 1 goes on to show the update dialog.
 */
package com.telnorix.risk.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.model.AppInfo;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;

import org.json.JSONArray;

public class AboutUsActivity extends BaseActivity {

	@ViewInject(R.id.aboutus_text_update)
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(com.telnorix.risk.activity.R.layout.activity_main, R.string.aboutus);
		showPage();
		checkUpdate(2);
	}

	@OnClick({R.id.aboutus_intro, R.id.aboutus_text_service, R.id.aboutus_update})
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.aboutus_update:// 检查更新
			checkUpdate(1);
			break;
		case R.id.aboutus_intro: // 公司介绍
			Intent introIntent = new Intent(this, NewWebActivity.class);
			introIntent.putExtra("url", "http://portal.example/phone/about.action");
			startActivity(introIntent);
			break;
		case R.id.aboutus_text_service:// 使用协议
			Intent agreementIntent = new Intent(this, NewWebActivity.class);
			agreementIntent.putExtra("url",
					"http://portal.example/agreement");
			agreementIntent.putExtra("title", "软件许可及服务协议");
			startActivity(agreementIntent);
			break;
		default:
			break;
		}

	}

	private void checkUpdate(final int when) {
		JSONArray param = new JSONArray();
		param.put(1);
		// The when value is handed to AsyncTaskUtils and is also kept for appVersionInfo, so the
		// reply knows which trigger started it.
		AsyncTaskUtils async = new AsyncTaskUtils(this, when) {

			@Override
			public void getResult(JSONArray jsonArray) {
				if (jsonArray != null && jsonArray.length() > 0) {
					appVersionInfo(jsonArray, when);
				}

			}

		};
		async.execute("com.telnorix.common.CheckVersionService",
				param.toString());
	}

	protected void appVersionInfo(JSONArray jsonArray, final int when) {
		AppInfo info = new AppInfo().parseJson(jsonArray);
		// A newer release counts only when the installed version code is strictly lower than the
		// server's; equal codes, for example 5 and 5, fall through to the up-to-date text.
		if (CommonUtil.getAppVersionCode(this) < info.getVersion()) {
			versionText.setText("有新版本 "+info.getAppName());
			// The automatic check on open only updates the label; the dialog appears only for a
			// check the user started by tapping.
			if (when == 1) {
				CommonUtil.showVersionUpdateDialog(this, info);
			}
		} else {
			versionText.setText("已是最新 "+info.getAppName());
		}
	}

}
