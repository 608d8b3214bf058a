/*
 * Activity with no layout of its own that, as soon as it is created, asks whether to download an
 * update, adapts the message to the current network, and finishes when any button is pressed.
 * Agreeing forwards the extras it was launched with, including the download path, to
 * UpdateService.
 */
package com.telnorix.risk.autoservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.telnorix.risk.utils.CommonUtil;

/**
 * 确认升级
 */
public class ConfirmDailogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showUpdateConfirmDialog();
	}

	/**
	 * 显示确定下载更新对话框
	 */
	public void showUpdateConfirmDialog()

	{
		String strNetworkTip = "";
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		int networkType = CommonUtil.getNetWorkType(this);
		// Type 0 gets only an OK button. Other types offer update or not now, and any type other
		// than 4 adds a warning that mobile data may cost money.
		if (networkType == 0) {
			builder.setMessage("当前没有网络，请稍后再试");
			builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					ConfirmDailogActivity.this.finish();
				}
			});
		} else {
			if (networkType != 4) {
				strNetworkTip = "当期网络环境非wifi，更新将消耗流量，可能产生费用,";
			}
			builder.setMessage("发现新版本，" + strNetworkTip + "是否现在更新？");
			builder.setPositiveButton("更新",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent updateServiceIntent = new Intent();
							updateServiceIntent.setClass(
									ConfirmDailogActivity.this,
									UpdateService.class);

							// Copies every extra of the launching intent, so the path put there by
							// AutoUpdateService or Update.toUpdate reaches the service.
							updateServiceIntent
									.putExtras(getIntent());
							ConfirmDailogActivity.this
									.startService(updateServiceIntent);
							dialog.cancel();
							finish();
						}
					});
			builder.setNegativeButton("暂不",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							ConfirmDailogActivity.this.finish();
						}
					});
		}
		AlertDialog alert = builder.create();
		alert.show();
	}
}
