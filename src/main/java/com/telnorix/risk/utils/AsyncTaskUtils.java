/*
 * Runs a named web service call off the UI thread and passes the parsed JSON array reply to the
 * subclass's getResult on the UI thread. execute takes the service name first and a JSON array
 * string of arguments second. The type chooses how the optional loading view is updated around the
 * call.
 */
package com.telnorix.risk.utils;

import android.os.AsyncTask;

import com.bravotix.android.common.util.LogUtils;
import com.telnorix.risk.presenter.iml.BaseInterface;
import com.telnorix.risk.webservices.WebServicesTools;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AsyncTaskUtils extends AsyncTask<String, Integer, String> {

	private BaseInterface loadingView;
	/**
	 * 0 reports a failed, empty or successful load; 1 dismisses the dialog afterwards; any other
	 * value only shows it. Without a loading view no view calls are made.
	 */
	private int type = 2;

	public AsyncTaskUtils(BaseInterface loadingView, int type) {
		this();
		this.type = type;
		this.loadingView = loadingView;
	}

	public AsyncTaskUtils() {
		super();
	}

	protected void onPreExecute() {
		if (loadingView != null)
			loadingView.showLoadingDialog(type);
	}

	@Override
	protected String doInBackground(String... params) {

		// 参数中可能含有密码，只记录服务名
		LogUtils.d("请求参数为==" + params[0]);

		JSONArray jsonParams = null;

		try {
			// Argument text that won't parse leaves jsonParams null, and the service is still
			// called with it.
			jsonParams = new JSONArray(params[1]);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}

		JSONArray jsonResult = WebServicesTools.connectWebService(params[0], jsonParams);

		return jsonResult == null ? null : jsonResult.toString();

	}

	@Override
	protected void onPostExecute(String sjson) {
		LogUtils.d("返回结果为==" + sjson);
		JSONArray json = null;

		if (loadingView != null) {
			// With type 0, a failed call or an empty [] reply returns before getResult, so
			// subclasses never see those cases.
			if (type == 0) {

				if (sjson == null) {
					loadingView.loadingFailed();
					return;
				}

				if (com.bravotix.android.common.util.StringUtils.isEquals("[]", sjson)) {
					loadingView.loadingNullData();
					return;
				}

				loadingView.loadingSuccess();
			} else if (type == 1)
				loadingView.dismissLoadingDialog(type);
		}

		if (sjson != null) {
			try {
				json = new JSONArray(sjson);
			} catch (JSONException e) {
				LogUtils.e(e.getMessage());
			}
		}

		// For other types getResult also runs with null, when the call failed or the reply was not
		// a JSON array.
		getResult(json);

	}

	public abstract void getResult(JSONArray json);

}
