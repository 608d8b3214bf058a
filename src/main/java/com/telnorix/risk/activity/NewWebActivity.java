/*
 * Hosts a WebView page given by the intent's url and title extras and links it to native features.
 * For the app's own hosts, onCreate and the WebViewClient append the user's info string and the
 * app version as query parameters, keeping any #fragment at the end. Pages reach three JavaScript
 * bridges: MyBrowserAPI opens a camera-or-gallery popup, gotohdangercountlist opens a native list
 * screen, and rpe is served by JavaScriptInterfaceObject. A captured or picked photo comes back
 * through onActivityResult, is compressed and uploaded by UpLoadTask, and its server URL is handed
 * to the page's changepath function. fileName, fullFileName and isGallery carry the photo's state
 * between these steps.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.SystemUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.activity.hiddendanger.HDangerCountListActivity;
import com.telnorix.risk.utils.FileUtils;
import com.telnorix.risk.utils.ImageUtils;
import com.telnorix.risk.utils.JavaScriptInterfaceObject;
import com.telnorix.risk.utils.SelectPicPopupWindow;
import com.telnorix.risk.utils.UploadUtil;
import com.telnorix.risk.utils.UserInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class NewWebActivity extends BaseActivity {
	private ProgressWebView webView;
	private JavaScriptInterfaceObject jsInterface;
	/**
	 * Address actually loaded, parameters already appended; onReceivedError overwrites it with the
	 * WebView's current URL so retryLoading reloads that page.
	 */
	private String url;
	private String title;

	/**
	 * Name the page passed to CapturePhoto; it becomes the camera file name, the upload name and,
	 * after a gallery pick, the value of fullFileName.
	 */
	private String fileName;
	/**
	 * Local path of the photo to upload. CapturePhoto clears it to an empty string, TakePhoto sets
	 * it to the camera's output path, and onActivityResult fills it from MediaStore for a gallery
	 * pick, so an empty value there marks a gallery result.
	 */
	public String fullFileName = null;
	private Handler mHandler = new Handler();
	private SelectPicPopupWindow menuWindow;
	private UpLoadTask upLoadTask;
	/**
	 * Set when the photo came from the gallery; UpLoadTask reads it and resets it to false.
	 */
	private boolean isGallery = false;

	public String appInfo = "";

	/** The hosts of the app's own web pages, the only ones that get the user's info. */
	private static final List<String> OWN_HOSTS = Arrays.asList("portal.example", "app.example",
			"yeaq.example", "info.videoportal.example");

	private static boolean isOwnPage(String url) {
		return OWN_HOSTS.contains(Uri.parse(url).getHost());
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.commom_web, null);
		showPage();
		showProgressDialog();
		UserInfo userinfo = new UserInfo(this);
		final String strUserinfo = userinfo.getStringUserinfo();

		url = "";
		if (getIntent() != null) {
			url = getIntent().getStringExtra("url");
			title = getIntent().getStringExtra("title");
			// Built as struserinfo=<info>&ad_version=<version>; the leading separator is chosen
			// below.
			String linkParam="struserinfo="+strUserinfo+"&ad_version="+SystemUtils.getAppVersion(this);
			String startUrl="";
			String endUrl="";

			// the user's info goes only to the app's own pages
			if(isOwnPage(url) && url.contains("#")){
				String[] v=url.split("#", 2);
				startUrl=v[0];
				endUrl="#"+v[1];

				// '&' joins an existing query string and '?' starts a new one; the test looks at
				// the whole URL, fragment included.
				if(url.contains("?")){
					linkParam="&"+linkParam;
				}else{
					linkParam="?"+linkParam;
				}

				url=startUrl+linkParam+endUrl;
			}
			else if(isOwnPage(url)){
				// Own page without a fragment: the parameters are appended at the end.
				if(url.contains("?")){
					linkParam="&"+linkParam;
				}else{
					linkParam="?"+linkParam;
				}

				url=url+linkParam;
			}

			// A blank or missing title hides the title bar instead of showing an empty one.
			if (!StringUtils.isBlank(title)) {
				makeTitle(title);
			} else {
				hideTitle();
			}
		}

		// The title bar's back button follows the same rules as the hardware back key.
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		webView = (ProgressWebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {

			// Each link the page follows passes here. Foreign URLs are loaded unchanged; own-host
			// URLs get the same struserinfo and ad_version parameters as in onCreate, placed
			// before any fragment, and are then loaded with loadUrl. Both branches return false.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String startUrl="";
				String endUrl="";
				String linkParam="struserinfo="+strUserinfo+"&ad_version="+SystemUtils.getAppVersion(NewWebActivity.this);
				if(!isOwnPage(url)){
					webView.loadUrl(url);
					return false;
				}
				if(url.contains("#")){
					String[] v=url.split("#", 2);
					startUrl=v[0];
					endUrl="#"+v[1];
					if(url.contains("?")){
						linkParam="&"+linkParam;
					}else{
						linkParam="?"+linkParam;
					}

					url=startUrl+linkParam+endUrl;
				}
				else{
					if(url.contains("?")){
						linkParam="&"+linkParam;
					}else{
						linkParam="?"+linkParam;
					}

					url=url+linkParam;
				}
				webView.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoadingDialog(1);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// url here is the activity's field, not a parameter, so the failing page's address
				// is kept for retryLoading.
				url = webView.getUrl();
				view.loadUrl("");
				loadingFailed();
				makeTitle(title == null ? "" : title);
			}
		});

		// 开启js支持
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// JavaScript must be on for the page to call the bridges added below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSavePassword(true);

		webView.loadUrl(url);

		// 此处进行拍照选择的方法调用
		final Handler mHandler = new Handler();
		// The page calls MyBrowserAPI.CapturePhoto(name) on a WebView background thread; the work
		// is posted to mHandler, created on the UI thread in onCreate, because the popup touches
		// views. The method returns fullFileName as it stands at call time, before the posted
		// runnable runs.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String CapturePhoto(final String filename) {

				mHandler.post(new Runnable() {
					@Override
					public void run() {

						fileName = filename;
						PopupMenu();
						// Cleared so onActivityResult can tell a gallery pick (stays empty) from a
						// camera shot (TakePhoto fills it).
						fullFileName = "";
					}
				});
				return fullFileName;
			}
		}, "MyBrowserAPI");

		// 跳转到反馈隐患 页面进行调用
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String GoToHDangerCountList(String value, String valuename,
					String finddatetime) {

				// Passes the page's three strings unchanged to HDangerCountListActivity; the
				// bridge always returns an empty string.
				Intent intent = new Intent(NewWebActivity.this,
						HDangerCountListActivity.class);
				// 结果id
				intent.putExtra("value", value);
				// 结果值
				intent.putExtra("valuename", valuename);
				// 时间区间
				intent.putExtra("finddatetime", finddatetime);

				startActivity(intent);
				return "";
			}
		}, "gotohdangercountlist");

		// The rpe bridge shares the same UI-thread handler and the WebView.
		jsInterface = new JavaScriptInterfaceObject(mHandler, this, webView);

		webView.addJavascriptInterface(jsInterface, "rpe");

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed (returns true) and routed to goBack; other keys fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);

		}

		return result;
	}

	/**
	 * Decides whether back leaves the activity or steps back in page history. A URL containing one
	 * of the listed list paths, or a 404 page, closes the activity even with history behind it;
	 * with no history the activity also finishes.
	 */
	private void goBack() {
		// 此处进行返回判断
		if (webView.canGoBack()) {
			// 在这些列表页面直接退出
			if (webView.getUrl().contains("/wdyey")
					|| webView.getUrl().contains("/hdangerDiscoverPh")
					|| webView.getUrl().contains("/recipesforphone")
					|| webView.getUrl().contains("/dangerphone")
					|| webView.getUrl().contains("/unsafeForPhone")
					|| webView.getUrl().contains("/sgal.action")
					|| webView.getUrl().contains("/examPlanForPhone")
					|| webView.getUrl().contains("/toVideoList.action")
					|| webView.getUrl().contains("/toSafetyKnownLedgesList.action")
					|| webView.getUrl().contains("/toSafetyCoursesList.action")
					|| webView.getUrl().contains("/toAidsList.action")
					|| webView.getUrl().contains("/identifyList")
					|| webView.getUrl().contains("/evalList")
					|| webView.getUrl().contains("/otherList")
					|| webView.getUrl().contains("/safeHiddenRects_list_phone")
					|| webView.getUrl().contains("/hDangerChartPhone")
					) {
				finish();
			} else {
				if (webView.getUrl().contains("www/404")) {
					finish();
				} else {
					if (!webView.canGoBack()) {
						finish();
					} else {
						webView.goBack();
					}
				}
			}
		} else {
			finish();
		}
	}

	/**
	 * Starts the camera writing a JPEG into the risk folder of external storage under the page's
	 * file name and records that path in fullFileName for the upload. Request code 1 is shared
	 * with TakeGallery; onActivityResult tells them apart by fullFileName.
	 */
	public void TakePhoto(String filename) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(Intent.EXTRA_TITLE, "拍照");
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}

		fullFileName = sdDir + "/risk/" + filename;

		cameraIntent.putExtra("mime_type", "image/jpeg");
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtils.createFile(sdDir + "/risk/",
						filename)));

		startActivityForResult(cameraIntent, 1);

	}

	/**
	 * Reloads the stored url (after onReceivedError, the page that failed) and restores the page
	 * and title views.
	 */
	protected void retryLoading() {
		webView.loadUrl(url);
		showPage();
		if (!StringUtils.isBlank(title)) {
			makeTitle(title);
		} else {
			hideTitle();
		}
	}

	/**
	 * Handles camera and gallery results under request code 1. An empty fullFileName means a
	 * gallery pick: the file path is read from the MediaStore DATA column of the returned Uri, and
	 * any failure there, or no path, counts as cancelled. An OK result with a path starts
	 * UpLoadTask; a cancelled camera shot leaves fullFileName set but uploads nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拍照或选择图库后触发
		if (requestCode == 1) {

			// 相册照片路径的获取
			if (fullFileName == null || fullFileName.equalsIgnoreCase("")) {
				if (data != null) {
					try {
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(
								selectedImage, filePathColumn, null, null,
								null);
						cursor.moveToFirst();
						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						fullFileName = cursor.getString(columnIndex);
						cursor.close();
					} catch (Exception e) {
						resultCode = RESULT_CANCELED;
					}
				}

				if (fullFileName == null
						|| fullFileName.equalsIgnoreCase("")) {
					resultCode = RESULT_CANCELED;
				} else {
					// 从相册中返回
					isGallery = true;
				}

			}

			if (resultCode == RESULT_OK && fullFileName != null) {
				// Only the code passed to super below changes; the upload has already been
				// decided.
				resultCode = RESULT_CANCELED;
				// 调用async task
				upLoadTask = new UpLoadTask();
				upLoadTask.execute();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Hides the keyboard first so it does not cover the bottom popup; item taps go to
	 * itemsOnClick.
	 */
	public void PopupMenu() {
		// 隐藏键盘
		SystemUtils.hideKeyBoard(this);

		// 实例化popuwindow
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		menuWindow.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Closes the popup, then runs the chosen source with the name saved by CapturePhoto; any other
	 * id only closes it.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.photograph:
				TakePhoto(fileName);
				break;
			case R.id.gallery:
				TakeGallery(fileName);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * The filename argument is not read here; the upload takes its name from fileName later.
	 */
	public void TakeGallery(String filename) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra(Intent.EXTRA_TITLE, "图库");
		startActivityForResult(intent, 1);

	}

	/**
	 * Replaces the session cookies with one cookie for url, written as name=value; domain=...,
	 * then syncs the cookie store. A null cookie changes nothing.
	 */
	private void setCookie(String url, Cookie cookie) {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();

		if (cookie != null) {
			cookieManager.removeSessionCookie();

			String cookieString = cookie.getName() + "=" + cookie.getValue()
					+ "; domain=" + cookie.getDomain();

			cookieManager.setCookie(url, cookieString);
			CookieSyncManager.getInstance().sync();

		}
	}

	/**
	 * Compresses and uploads off the UI thread; any exception yields null, so onPostExecute skips
	 * the page call.
	 */
	class UpLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			File compressimage = ImageUtils
					.compressImage(fullFileName);
			try {

				// Both branches upload the same way; the gallery branch also resets isGallery and
				// points fullFileName at fileName, so onPostExecute builds the URL from the page's
				// name rather than the gallery file's name.
				if (!isGallery) {
					result = UploadUtil.uploadFile(compressimage,
							"http://admin.riskportal.example/FileServlet", "/files/app/",
							fileName);
				}

				// 从相册中选择的图片
				else {
					result = UploadUtil.uploadFile(compressimage,
							"http://admin.riskportal.example/FileServlet", "/files/app/",
							fileName);
					isGallery = false;

					fullFileName = fileName;
				}

				// 删除文件
				ImageUtils.deleteFile(compressimage);
			} catch (Exception e) {
				// the upload failed: nothing to tell the page
				result = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				return;
			}
			File file = new File(fullFileName);
			String imgsrc = "http://admin.riskportal.example/files/app/"
					+ file.getName();

			// Hands the image URL to the page's changepath function as a single-quoted string
			// argument.
			webView.loadUrl("javascript:changepath('" + imgsrc + "')");

		}
	}

}
