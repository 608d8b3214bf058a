/*
 * Hosts the teacher app's web front end in a WebView and bridges it to native screens. On creation
 * it reads the stored login. If that data is incomplete or the user class is "2", it loads the
 * remote login page; otherwise it hands a home-page URL to MainActivity and finishes. The page
 * calls back through named JavaScript objects that save or clear the login, open native activities
 * and start a photo pick. A captured or picked image goes from onActivityResult into UpLoadTask,
 * which uploads it and passes the resulting URL to the page's changepath function, with fileName,
 * fullFileName and isGallery carrying state between these steps.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.bravotix.android.common.util.SystemUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.attendance.AttendanceDateListActivity;
import com.telnorix.risk.activity.community.TopicListActivity;
import com.telnorix.risk.activity.register.teacher.ClassesManagerActivity;
import com.telnorix.risk.activity.register.teacher.OpenKindergartenActivity;
import com.telnorix.risk.utils.FileUtils;
import com.telnorix.risk.utils.ImageUtils;
import com.telnorix.risk.utils.JavaScriptInterfaceObject;
import com.telnorix.risk.utils.SelectPicPopupWindow;
import com.telnorix.risk.utils.UploadUtil;
import com.telnorix.risk.utils.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class MainWebActivity extends Activity {

	private ProgressWebView webView;
	private SelectPicPopupWindow menuWindow; // 弹出窗
	/**
	 * Remote name chosen by the page in CapturePhoto; it is the upload name and, for gallery
	 * picks, also becomes the final image name.
	 */
	private String fileName;
	private JavaScriptInterfaceObject jsInterface;

	/**
	 * Local path of the image to upload: set by TakePhoto for the camera, emptied by CapturePhoto
	 * so onActivityResult knows to look up a gallery path, and replaced with fileName after a
	 * gallery upload.
	 */
	public String fullFileName = null;
	private Handler mHandler = new Handler();
	private LinearLayout splash;
	/**
	 * True when the image came from the gallery; set in onActivityResult and cleared again by
	 * UpLoadTask.
	 */
	private boolean isGallery = false;
	private UserInfo userinfo;
	private UpLoadTask upLoadTask;
	public String appInfo = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		userinfo = new UserInfo(this);
		splash =(LinearLayout)findViewById(R.id.splash);
		webView = (ProgressWebView) findViewById(R.id.webView1);
		// Hides the splash once any page finishes loading, and replaces any failed load with the
		// bundled 404 page, which onKeyDown treats as a place to close the activity.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {			
					splash.setVisibility(View.GONE);
				}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.loadUrl("file:///android_asset/www/404.html");
			}

		});
		

		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the page to reach the bridges registered below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSavePassword(true);

		// 加载登陆验证
		String userid = userinfo.getUserid();
		String username = userinfo.getUsername();
		String userclass= userinfo.getUserclass();
		String postid = userinfo.getPostid();
		// Any missing field, or user class "2", means there is no usable teacher login, so the
		// login page is loaded in this activity.
		if(userid.isEmpty()||username.isEmpty()||userclass.isEmpty() ||postid.isEmpty() ||userclass.equals("2")){
			String login_url = "http://yeaq.example/phone/loginforphone.action";
			webView.loadUrl(login_url + "?apk=teacher");
		}else {
			// Class "1" picks the leader home page for post "01" and the teacher home page
			// otherwise; any other class starts MainActivity with no url extra.
			Intent intent = new Intent(this, MainActivity.class);
			String strUserinfo = userinfo.getStringUserinfo();
			if(userclass.equals("1")){
				if(postid.equals("01")){
					String index_leader = "http://yeaq.example/phone/indexleader.action?apk=teacher&struserinfo=" + strUserinfo +"&ad_version="+SystemUtils.getAppVersion(this);
					intent.putExtra("url", index_leader);
				}else{
					String index_teacher = "http://yeaq.example/phone/indexteacher.action?apk=teacher&struserinfo=" + strUserinfo +"&ad_version="+SystemUtils.getAppVersion(this);
					intent.putExtra("url", index_teacher);
				}
			}
			startActivity(intent);
			// finish() does not end onCreate, so the bridges below are still registered on this
			// path.
			finish();
		}
		
		mHandler = new Handler();
		
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String CapturePhoto(String filename) {
				// The bridge is called off the UI thread, so the popup and state changes are
				// posted to mHandler, and the returned value is whatever fullFileName holds before
				// the post runs. Resetting fullFileName to empty marks a fresh pick, so a gallery
				// result goes through the path lookup in onActivityResult.
				mHandler.post(new Runnable() {
					public void run() {
						fileName = filename;
						PopupMenu(splash);
						fullFileName = "";

					}
				});

				return fullFileName;

			}
		}, "MyBrowserAPI");

		// The same object is used by onKeyDown to step back through the page's own history.
		jsInterface = new JavaScriptInterfaceObject(mHandler, this, webView);
		webView.addJavascriptInterface(jsInterface, "rpe");
		
		webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public String SetLoginInfo(String para) {
                userinfo.saveUserInfo(para);
                // The class and org ids go into a set, so equal ids give a single tag; the user id
                // becomes the push alias.
                Set<String> tag = new HashSet<String>();
                tag.add(userinfo.getClassid());
                tag.add(userinfo.getOrgid());
                JPushInterface.setAliasAndTags(getApplicationContext(), userinfo.getUserid(), tag);
            	// Same routing as onCreate, except that the user id and name are not checked here.
            	String userclass= userinfo.getUserclass();
            	String postid = userinfo.getPostid();
            	if(userclass.isEmpty() ||postid.isEmpty() ||userclass.equals("2")){
            		String login_url = "http://yeaq.example/phone/loginforphone.action";
            		// the page calls in on the bridge's thread; the WebView is used on the UI thread
            		mHandler.post(new Runnable() {
            			public void run() {
            				webView.loadUrl(login_url + "?apk=teacher");
            			}
            		});
            	}else {
            		Intent intent = new Intent(MainWebActivity.this, MainActivity.class);
            		String strUserinfo = userinfo.getStringUserinfo();
            		if(userclass.equals("1")){
            			if(postid.equals("01")){
            				String index_leader = "http://yeaq.example/phone/indexleader.action?apk=teacher&struserinfo=" + strUserinfo + "&ad_version="+SystemUtils.getAppVersion(MainWebActivity.this);
            				intent.putExtra("url", index_leader);
            			}else{
            				String index_teacher = "http://yeaq.example/phone/indexteacher.action?apk=teacher&struserinfo=" + strUserinfo + "&ad_version="+SystemUtils.getAppVersion(MainWebActivity.this);
            				intent.putExtra("url", index_teacher);
            			}
            		}
            		startActivity(intent);
            		finish();
            	}
                return "";
            }

        }, "weblogin");


		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String CleanLoginInfo() {
				userinfo.removeUserInfo();
				return "";
			}

		}, "webloginout");


		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String GoToAttendanceReport() {
				//跳转到考勤
				Intent intent = new Intent(MainWebActivity.this, AttendanceDateListActivity.class);
				startActivity(intent);
				return "";
			}

		}, "gotoattendancereport");

		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String GoToClassManager() {
				Intent intent = new Intent(MainWebActivity.this, ClassesManagerActivity.class);
				startActivity(intent);
				return "";
			}

		}, "gotoclassmanager");

		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String GoToSchedule() {
				Intent intent = new Intent(MainWebActivity.this, BabyCourseEditActivity.class);
				startActivity(intent);
				return "";
			}

		}, "gotoschedule");

		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String GoToClassCirle() {
				Intent intent = new Intent(MainWebActivity.this, TopicListActivity.class);
				startActivity(intent);
				return "";
			}

		}, "gotoclasscirle");

		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String GoToMembers() {
				Intent intent = new Intent(MainWebActivity.this, ClassMembersActivity.class);
				startActivity(intent);
				return "";
			}

		}, "gotomembers");

		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String GoToRecipes() {
				// The recipes and family-creation bridges only return an empty string.
				return "";
			}

		}, "gotorecipes");

		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String GoToOpenKindergarten() {
				Intent intent = new Intent(MainWebActivity.this,OpenKindergartenActivity.class);
				// The target is told it was opened from the home screen, and this activity
				// finishes, so back does not return here.
				intent.putExtra("from", "home");
				startActivity(intent);
				finish();
				return "";
			}

		}, "gotoopenkindergarten");

		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String GoToCreateFamliy() {
				return "";
			}

		}, "gotocreatefamliy");

	}

	@Override
	protected void onResume() {
		// Lifecycle events are forwarded to JPush before the framework's own handling.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a login, logout, validation or home page asks before leaving, back on the 404
		// page closes the activity, and anywhere else the page's own back handling runs. Returning
		// true consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (webView.getUrl().contains("logoutforphone")
					|| webView.getUrl().contains("validateforphone")
					|| webView.getUrl().contains("indexleader")
					|| webView.getUrl().contains("indexteacher")
					|| webView.getUrl().contains("loginforphone")) {
				logoutDialog();
			}else {
				if(webView.getUrl().contains("www/404")){
					finish();
				}else{
					jsInterface.loadGoBack();	
				}
			}
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (!webView.canGoBack())) {
			 // With no history the activity finishes, and the key still goes on to the default
			 // handling below.
			 finish();
		}
		
		return super.onKeyDown(keyCode, event);

	}

	/** 拍照 */
	public void TakePhoto(String filename) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(Intent.EXTRA_TITLE, "拍照");
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();// 获取跟目录
		}
		String riskPath = sdDir + "/risk/";
		// The canonical check keeps the file inside the risk folder. "p1.jpg" resolves to
		// .../risk/p1.jpg and passes, while "../p1.jpg" resolves to the parent folder and ""
		// resolves to the folder itself, so both return without starting the camera.
		if (filename == null || !isInsideFolder(new File(riskPath), new File(riskPath, filename))) {
			return;
		}
		// A non-empty path tells onActivityResult that this is a camera result, so it makes no
		// gallery lookup.
		fullFileName = sdDir + "/risk/" + filename;
		intent.putExtra("mime_type", "image/jpeg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtils.createFile(riskPath, filename)));

		// Request code 1 is shared with TakeGallery; onActivityResult tells the two apart by
		// fullFileName.
		startActivityForResult(intent, 1);
	}

	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator is appended so that a sibling such as /x/risk2/a.jpg does not match a
			// base of /x/risk; if either path cannot be resolved, the file counts as outside.
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// An empty path means a gallery pick. The returned content URI is resolved to a file
			// path through the DATA column, and any exception in that lookup cancels the upload.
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

				if (fullFileName != null && !fullFileName.equalsIgnoreCase("")) {
					// Tells UpLoadTask to rename the result after the page's file name.
					isGallery = true;

				} else {
					resultCode = RESULT_CANCELED;
				}
			}

			// Only an OK result with a path starts the upload; the changed resultCode only affects
			// what is passed to super.
			if (resultCode == RESULT_OK && fullFileName != null) {
				resultCode = RESULT_CANCELED;
				upLoadTask = new UpLoadTask();
				upLoadTask.execute();
			}

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup closes first, and both choices use the fileName saved by CapturePhoto.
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

	// 显示菜单
	public void PopupMenu(View parent) {
		// 实例化SelectPicPopupWindow
		menuWindow = new SelectPicPopupWindow(MainWebActivity.this,
				itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation((View) MainWebActivity.this
				.findViewById(R.id.webView1), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 打开图库
	public void TakeGallery(String filename) {
		// fullFileName is left as CapturePhoto emptied it, which sends the result through the
		// gallery branch of onActivityResult.
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.putExtra(Intent.EXTRA_TITLE, "图库");

		startActivityForResult(i, 1);
	}
	protected void logoutDialog() {		
	// Confirming finishes the activity; declining only closes the dialog.
	Dialog dialog = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("是否退出安Q？")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainWebActivity.this.finish();
			}
		})
		.setNegativeButton("否", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
		dialog.show();		
	}
	
	/**
	 * 上传图片
	 */
	class UpLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			
			// The image at fullFileName is compressed into a temporary file, which is deleted only
			// after a successful upload.
			File file = ImageUtils.compressImage(fullFileName);
			
			String receive = "";
			try {
				// Both branches upload under the page's fileName into /files/app/. The gallery
				// branch then sets fullFileName to fileName, so onPostExecute builds the URL from
				// that name rather than from the gallery file's name.
				if (!isGallery) {					
					receive = UploadUtil.uploadFile(file, "http://admin.example/FileServlet",
							"/files/app/", fileName);
				} else {
					receive = UploadUtil.uploadFile(file, "http://admin.example/FileServlet",
							"/files/app/", fileName);
					isGallery = false;
					fullFileName = fileName;
				}
				ImageUtils.deleteFile(file);  //删除缩略图片

			} catch (Exception e) {
				// the upload failed: nothing to tell the page
				receive = null;
			}

			return receive;

		}

		@Override
		protected void onPostExecute(String result) {
			// A failed upload returns null, so the page is not called.
			if (result == null) {
				return;
			}
			File file = new File(fullFileName);
			// With fileName "p1.jpg", a camera path .../risk/p1.jpg and a gallery path replaced by
			// "p1.jpg" both give files/app/p1.jpg.
			String imgsrc = "http://admin.example/files/app/" + file.getName();
			// onPostExecute runs on the UI thread, so the page's changepath can be called here
			// directly with the uploaded image URL.
			webView.loadUrl("javascript:changepath('" + imgsrc + "')");
		}
	}
}
