/*
 * Shows a web page in a progress web view, reloads exact matches of its own address here and sends
 * every other link to NewWebActivity, and shows a no-network panel that reloads the last page when
 * tapped. The page's scripts can call named objects to open native screens or to capture a photo.
 * A capture posts to the main thread, shows a camera-or-gallery popup, and the image comes back
 * through onActivityResult with request code 1. There it is compressed and uploaded on a
 * background task, and the page's changepath function gets the image address. fullFileName,
 * fileName and isGallery carry state between these steps, in that order.
 */
package com.telnorix.risk.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.SystemUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.BabyCourseEditActivity;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.ProgressWebView;
import com.telnorix.risk.activity.attendance.AttendanceDateListActivity;
import com.telnorix.risk.activity.attendance.ClassAttendanceActivity;
import com.telnorix.risk.activity.community.TopicListActivity;
import com.telnorix.risk.activity.hiddendanger.DangerFindActivity;
import com.telnorix.risk.activity.register.teacher.ClassesManagerActivity;
import com.telnorix.risk.utils.FileUtils;
import com.telnorix.risk.utils.ImageUtils;
import com.telnorix.risk.utils.JavaScriptInterfaceObject;
import com.telnorix.risk.utils.SelectPicPopupWindow;
import com.telnorix.risk.utils.UploadUtil;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.io.File;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class MainWebFragment extends Fragment {
    // Shown when the view is created and on each panel tap, and dismissed in onPageFinished.
    private CustomProgressDialog customProgressDialog;
    private ProgressWebView webView;
    private UserInfo userinfo;
    private LinearLayout ll_noNet;
    private JavaScriptInterfaceObject jsInterface;
    // The page address; onReceivedError replaces it with the current page's address so that a tap
    // on the no-network panel reloads that page.
    private String url;

    // Used when the system re-creates the fragment, so url is read back from the arguments in
    // onCreateView.
    public MainWebFragment() {
        super();
    }

    public MainWebFragment(String url) {
        this.url = url;
        // kept in the arguments, which a fragment re-created by the system gets back
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // url is null after a re-creation through the no-argument constructor, and the saved
        // argument restores it.
        if (url == null && getArguments() != null) {
            url = getArguments().getString("url");
        }
        View view = inflater.inflate(R.layout.commom_web, null);
        userinfo = new UserInfo(getActivity());
        // Reused when the view is created again, so one dialog instance serves the fragment's
        // life.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(getActivity(), getActivity().getString(R.string.loading));
        }
        customProgressDialog.show();
        ll_noNet = (LinearLayout) view.findViewById(R.id.ll_nonet);
        webView = (ProgressWebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView navigate itself, and true marks the link as
                // handled here.
                boolean isAdd = false;

                // The network check only toggles the panel and does not stop the navigation.
                if (!SystemUtils.checkNet(getActivity())) {
                    ll_noNet.setVisibility(View.VISIBLE);
                } else {
                    ll_noNet.setVisibility(View.GONE);
                }
                UserInfo userinfo = new UserInfo(getActivity());
                String strUserinfo = userinfo.getStringUserinfo();
                // The separator depends on an existing query: "page?a=1" becomes
                // "page?a=1&struserinfo=X", and "page" becomes "page?struserinfo=X".
                String userParam = "struserinfo=" + strUserinfo;
                if (url.contains("?")) {
                    userParam = "&" + userParam;
                } else {
                    userParam = "?" + userParam;
                }

                // Only a link equal to the fragment's own address stays in this view, and the user
                // info and app version are appended unless struserinfo is already there. Any other
                // link, even the same page with another query, opens NewWebActivity.
                if (StringUtils.isEquals(url, MainWebFragment.this.url)) {
                    // the home and knowledge pages' URLs carry the user's info already (MainActivity)
                    webView.loadUrl(url.contains("struserinfo=") ? url
                            : url + userParam + "&ad_version=" + SystemUtils.getAppVersion(MainWebFragment.this.getActivity()));
                } else {
                    Intent intent = new Intent(getActivity(), NewWebActivity.class);
                    intent.putExtra("url", url);
                    getActivity().startActivity(intent);

                    isAdd = true;
                }
                return isAdd;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (customProgressDialog != null)
                    customProgressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Saves the address of the page that failed to load, so a tap on the panel retries
                // it.
                MainWebFragment.this.url = webView.getUrl();
                view.loadUrl("");
                ll_noNet.setVisibility(View.VISIBLE);
            }

        });

        ll_noNet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed again by onPageFinished when the reload ends.
                customProgressDialog.show();
                webView.loadUrl(MainWebFragment.this.url);
                ll_noNet.setVisibility(View.GONE);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Created on the main thread, because onCreateView runs there. Script-bridge methods run
        // on a WebView thread, so they post UI work through this handler.
        Handler mHandler = new Handler();
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String CapturePhoto(String filename) {
                final String capturefileName = filename;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileName = capturefileName;
                        PopupMenu();
                        fullFileName = "";
                    }
                });
                return fullFileName;
            }
        }, "MyBrowserAPI");
        // Exposed to scripts as "rpe". It gets the same handler so that its calls also reach the
        // main thread.
        jsInterface = new JavaScriptInterfaceObject(mHandler, getActivity(), webView);
        webView.addJavascriptInterface(jsInterface, "rpe");
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String GoToAttendanceReport() {
                Intent intent;
                // Post id "01" opens ClassAttendanceActivity, and any other id opens the date
                // list.
                String postid = userinfo.getPostid();
                intent = new Intent(getActivity(), AttendanceDateListActivity.class);
                if (postid.equals("01")) {
                    intent = new Intent(getActivity(), ClassAttendanceActivity.class);
                }
                // Each goto method starts its activity from the script thread and returns an empty
                // string to the page.
                startActivity(intent);
                return "";
            }
        }, "gotoattendancereport");
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String GoToClassManager() {
                Intent intent;
                intent = new Intent(getActivity(), ClassesManagerActivity.class);
                startActivity(intent);
                return "";
            }
        }, "gotoclassmanager");
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String GoToSchedule() {
                Intent intent;
                intent = new Intent(getActivity(), BabyCourseEditActivity.class);
                startActivity(intent);
                return "";
            }
        }, "gotoschedule");
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String GoToClassCirle() {
                Intent intent;
                intent = new Intent(getActivity(), TopicListActivity.class);
                startActivity(intent);
                return "";
            }
        }, "gotoclasscirle");
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String GoToMembers() {
                Intent intent;
                intent = new Intent(getActivity(), ClassMembersActivity.class);
                startActivity(intent);
                return "";
            }
        }, "gotomembers");

        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String gotoHiddenDanger() {
                Intent intent;
                intent = new Intent(getActivity(), DangerFindActivity.class);
                startActivity(intent);
                return "";
            }
        }, "gotohiddendanger");

        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String GoToRecipes() {
                return "";
            }
        }, "gotorecipes");
        // The first load uses the address as given. The user-info parameter is added only on later
        // navigations through shouldOverrideUrlLoading.
        webView.loadUrl(this.url);

        return view;
    }

    // The path of the image to upload. It is "" after CapturePhoto while a choice is pending, a
    // camera target path after TakePhoto, or a media-store path after a gallery pick.
    public String fullFileName = null;
    // The name the page passed to CapturePhoto, used as the file name on the server.
    private String fileName;
    private Handler mHandler = new Handler();

    // The camera writes to a file named filename in the risk folder on external storage.
    // fullFileName is set before the camera starts, so onActivityResult knows the camera path.
    public void TakePhoto(String filename) {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(Intent.EXTRA_TITLE, "拍照");
        String saveDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            saveDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        fullFileName = saveDir + "/risk/" + filename;

        openCameraIntent.putExtra("mime_type", "image/jpeg");
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.createFile(saveDir + "/risk/", filename)));
        // Shares request code 1 with TakeGallery, and onActivityResult tells the two apart by
        // fullFileName.
        startActivityForResult(openCameraIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // An empty path means the gallery was used, so the chosen Uri's file path is read from
            // the media store's DATA column.
            if (fullFileName == null || fullFileName.equalsIgnoreCase("")) {
                if (data != null) {
                    try {
                        Uri selectedImage = data.getData(); //获取系统返回的照片的Uri
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);//从系统表中查询指定Uri对应的照片
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        fullFileName = cursor.getString(columnIndex);  //获取照片路径
                        cursor.close();
                    } catch (Exception e) {
                        // Any failure while querying, such as a null cursor, marks the result as
                        // cancelled.
                        resultCode = Activity.RESULT_CANCELED;
                    }
                }
                // isGallery becomes true only when a gallery path was resolved here, and
                // UpLoadTask reads it.
                if (fullFileName == null || fullFileName.equalsIgnoreCase(""))
                    resultCode = Activity.RESULT_CANCELED;
                else
                    isGallery = true;
            }
            // The upload starts only on RESULT_OK with a path. resultCode is then set to cancelled
            // before it is passed to the superclass.
            if (resultCode == Activity.RESULT_OK && fullFileName != null) {
                resultCode = Activity.RESULT_CANCELED;
                upLoadTask = new UpLoadTask();
                upLoadTask.execute();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框

    // The popup is anchored at the bottom centre of the web view, and its button clicks go to
    // itemsOnClick.
    public void PopupMenu() {
        // 实例化SelectPicPopupWindow
        menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
        // 显示窗口
        menuWindow.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    // 为弹出窗口设置监听
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup closes first. The photograph button starts the camera, the gallery button
            // starts the picker, and any other view does nothing.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.photograph:
                    // 拍照
                    TakePhoto(fileName);
                    break;
                case R.id.gallery:
                    // 图库选择
                    TakeGallery(fileName);
                    break;
                default:
                    break;
            }
        }

    };

    // Opens the image picker with request code 1 and leaves fullFileName empty, so the result path
    // is resolved through the media store.
    public void TakeGallery(String filename) {
        Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getImage.putExtra(Intent.EXTRA_TITLE, "图库");
        startActivityForResult(getImage, 1);
    }

    private UpLoadTask upLoadTask;
    private boolean isGallery = false;

    // Compresses the image off the main thread, uploads it to the "/files/app/" folder under
    // fileName, and deletes the compressed copy. It returns null when an exception is thrown.
    class UpLoadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            File file = ImageUtils.compressImage(fullFileName);
            String result = "";
            try {
                // Both branches upload the same way. After a gallery upload, fullFileName is set
                // to fileName, so onPostExecute builds the address from the uploaded name and not
                // from the gallery file's name.
                if (isGallery) {
                    result = UploadUtil.uploadFile(file, "http://admin.fileserver.example/FileServlet", "/files/app/", fileName);
                    isGallery = false;
                    fullFileName = fileName;
                } else {
                    result = UploadUtil.uploadFile(file, "http://admin.fileserver.example/FileServlet", "/files/app/", fileName);
                }
                ImageUtils.deleteFile(file);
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
            // Only the last path segment is used. For "/sdcard/risk/a.jpg" the name is "a.jpg",
            // which the camera path shares with fileName, so both branches point to the uploaded
            // file.
            File file = new File(fullFileName);
            String imgsrc = "http://admin.fileserver.example/files/app/" + file.getName();
            // Passes the address to the page's changepath function, quoted in single quotes inside
            // the script.
            webView.loadUrl("javascript:changepath('" + imgsrc + "')");
        }
    }

    public String appInfo = "";
}
