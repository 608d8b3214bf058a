/*
 * Methods a WebView page can call from JavaScript to show toasts, raise notifications, check for
 * app updates, play video, close the screen and load pages. These calls arrive off the UI thread,
 * so most work is posted to the supplied Handler. Results reach the page by loading javascript:
 * URLs into the WebView. The WebView is also kept in a static field that each new instance
 * overwrites, so the static MainActivityLoadURL uses the one created last.
 */
package com.telnorix.risk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.bravotix.android.common.util.ToastUtils;
import com.telnorix.risk.autoservice.Update;
import com.telnorix.risk.control.videoplay.PlayVideoActivity;
import com.telnorix.risk.massage.MyReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterfaceObject {
	/**
	 * Static so MainActivityLoadURL can reach it; holds the WebView of the most recent instance.
	 */
	private static WebView mWebView;
	private WebView webView;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Latest update-check result, written by ModifyApk and ChedckApkVersion.
	 */
	private String appInfo = "";
	private String isNeedHelp = "false";

	public JavaScriptInterfaceObject(Handler handler, Context context, WebView webView) {
		this.mHandler = handler;
		this.mContext = context;
		mWebView = webView;
		this.webView = webView;

	}


	@JavascriptInterface
	public void setFilePathForInput(final String filePath) {
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The path goes in as a quoted JavaScript string literal, so quotes or backslashes
				// in it can't end the argument early.
				webView.loadUrl("javascript:setFilePath(" + toJsString(filePath) + ")");
			}
		});
		
	}


	/**
	 * JSONObject.quote escapes quotes and backslashes and wraps the value in double quotes. % is
	 * escaped so the javascript: URL doesn't percent-decode it. U+2028 and U+2029 are escaped
	 * because JSON allows them raw in strings but JavaScript treats them as line breaks.
	 */
	private static String toJsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025").replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}


	@JavascriptInterface
	public void loadGoBack() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl("javascript:loadGoBack()");
			}
		});
	}

	@JavascriptInterface
	public void showToast(final String message) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ToastUtils.show(mContext, message);
			}
		});
	}
	
	@JavascriptInterface
	public void queryMessage(final String message) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					// Backslashes in the message stand for double quotes and are turned back
					// before parsing.
					JSONArray ja = new JSONArray(message.replace("\\", "\""));
					if (ja != null && ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							// Each entry needs content, androidurl, pushid and messagrtype; a
							// missing key throws and stops scheduling the rest, while entries
							// already scheduled still show.
							JSONObject jo = ja.getJSONObject(i);
							final Bundle bundle = new Bundle();
							bundle.putString(JPushInterface.EXTRA_TITLE, jo.getString("content"));
							bundle.putString(JPushInterface.EXTRA_MESSAGE, jo.getString("androidurl"));
							bundle.putString(JPushInterface.EXTRA_MSG_ID, jo.getString("pushid"));
							bundle.putString(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + jo.getString("messagrtype")
									+ "\"}");
							// 1.5 s apart, without holding up the UI thread
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Entry i shows i × 1500 ms after the loop, e.g. entries 0, 1
									// and 2 at 0, 1500 and 3000 ms.
									MyReceiver jPushReceiver = new MyReceiver();
									jPushReceiver.initMessageNotification(mContext, bundle);
								}
							}, i * 1500);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	

	@JavascriptInterface
	public String ModifyApk(final String appVersionPath) {
		// worked out before returning, so the page gets this check's result
		Update update = new Update(mContext);
		// mContext must be an Activity for this cast; the check runs on the bridge thread and its
		// text is returned to the page.
		appInfo = update.checkModifyAPK(appVersionPath, (Activity) mContext, true);
		return appInfo;
	}

	@JavascriptInterface
	public String ChedckApkVersion(final String appVersionPath) {
		// worked out before returning, so the page gets this check's result; the dialogs go on the UI thread
		final Update update = new Update(mContext);
		appInfo = update.checkModifyAPK(appVersionPath, (Activity) mContext,false);
		final String result = appInfo;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// An empty or null result leads to the up-to-date alert, and anything else starts
				// the update flow.
				if (result == null || "".equalsIgnoreCase(result)) {
					update.ShowNewestAlert();
				} else {
					update.toUpdate();
				}

			}
		});
		return appInfo;
	}


	
	@JavascriptInterface
	public void IsShowHelp(final String versionId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Records the version as seen, so only the first call per version id gets 'true'.
				GuideHelp guideHelp = new GuideHelp(versionId,mContext);
				isNeedHelp = guideHelp.isShow();
				// The page receives ShowResult('true') or ShowResult('false').
				webView.loadUrl("javascript:ShowResult('" + isNeedHelp + "')");
				
			}
		});
	}
	
	@JavascriptInterface
	public void PlayVideo(final String url,final String detailUrl,final String buyStr) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				// The extras path, detailurl and buy pass the page's arguments unchanged to the
				// player.
				Intent intent = new Intent(mContext, PlayVideoActivity.class);
				intent.putExtra("path", url);
				intent.putExtra("detailurl", detailUrl);
				intent.putExtra("buy", buyStr);
				mContext.startActivity(intent);

			}
		});
				
	}
	
	@JavascriptInterface
	public void FinishActivity() {
		// mContext must be an Activity; finishing runs on the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				((Activity)mContext).finish();
				
				
			}
		});
	}
	
	/**
	 * 加载url
	 * @param url 相对地址
	 */
	@JavascriptInterface
	public static void MainActivityLoadURL(final String url){
		// called on the bridge's thread; the WebView is used on the UI thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Needs an instance to have been constructed first so mWebView is set; url is
				// appended to a fixed base address.
				mWebView.loadUrl("http://app.example/phone/" + url);
			}
		});
	}
}
