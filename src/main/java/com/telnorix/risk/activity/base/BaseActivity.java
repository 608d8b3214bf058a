/*
 * Supplies a shared screen shell for activities. onCreate inflates base_layout, which holds a
 * title bar, a content frame and a status panel, and subclasses place their own page in the frame
 * through setContentViewItem. showProgressPage, showPage, showLoadError and showNoData switch
 * between the panel and the frame, and each records its mode in pageState. A tap on the panel
 * calls retryLoading only in the error and no-data modes. The BaseInterface callbacks map loading
 * events onto these switches, a separate CustomProgressDialog can sit over the page, and helpers
 * cover toasts, starting activities, the network check and SharedPreferences values.
 */
package com.telnorix.risk.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravotix.android.common.util.AppManager;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.SystemUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.presenter.iml.BaseInterface;
import com.telnorix.risk.widget.CustomProgressDialog;

public abstract class BaseActivity extends Activity implements BaseInterface {

	protected DisplayImageOptions options;
	private LinearLayout rootview;
	private FrameLayout contentView;
	private FrameLayout progressPage;
	private ImageView progressBar;
	private TextView progressWarn;
	private TextView progressRefresh;
	/**
	 * Created on demand by showProgressDialog and set back to null by hideProgressDialog, so null
	 * means no dialog is open.
	 */
	private CustomProgressDialog progressDialog = null;
	/** Activity状态（恢复，停止，暂停，销毁） */
	public int activityState;
	public final int STATE_PROGRESS = 1;
	public final int STATE_LOADERROR = 2;
	public final int STATE_NORMAL = 3;
	public final int STATE_NO_DATA = 4;
	/**
	 * Set by each show method to a STATE_ constant; it starts at 0, which matches none of them, so
	 * the panel ignores taps until a show method has run.
	 */
	public int pageState;
	/** 各个界面的初始状态 */
	private final int WARN_LOADING = R.string.loading;
	private final int WARN_ERROR = R.string.net_error;
	private final int WARN_NODATA = R.string.nodata;
	private final int IMAGE_LOADING = R.drawable.loading;
	private final int IMAGE_ERROR = R.drawable.crying;
	private final int IMAGE_NODATA = R.drawable.no_content;
	/** 初始化ActivityState状态字 */
	private static final int ACTIVITY_RESUME = 0;
	private static final int ACTIVITY_STOP = 1;
	private static final int ACTIVITY_PAUSE = 2;
	private static final int ACTIVITY_DESTROY = 3;

	protected LinearLayout leftBtnLayout; // 返回按钮layout区域
	protected ImageButton leftBtn; // 返回按钮
	protected ImageButton rightBtn; // 右边按钮
	private TextView tv_title; // titlebar 标题
	protected TextView rightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers with AppManager here; onDestroy calls finishActivity on the same manager to
		// balance it.
		AppManager.getAppManager().addActivity(this);
		// The shell layout becomes the whole content view, and subclass pages go inside its
		// content frame through setContentViewItem rather than replacing it.
		rootview = (LinearLayout) getLayoutInflater().inflate(
				R.layout.base_layout, null);
		setContentView(rootview);
		// Must run before the listeners below, because they use progressPage and leftBtn, which
		// initView assigns.
		initView();
		progressPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Taps while loading or while the content is shown do nothing; only the error and
				// no-data panels trigger a retry.
				if (pageState == STATE_LOADERROR || pageState == STATE_NO_DATA) {
					retryLoading();
				}
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routed through the overridable backButtonClick, whose default finishes the
				// activity.
				backButtonClick();
			}
		});

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftBtnLayout = (LinearLayout) findViewById(R.id.title_back_layout);
		leftBtn = (ImageButton) findViewById(R.id.title_back);
		rightBtn = (ImageButton) findViewById(R.id.title_right);
		progressPage = (FrameLayout) findViewById(R.id.page_progress_lay);
		contentView = (FrameLayout) findViewById(R.id.page_content_lay);
		progressBar = (ImageView) findViewById(R.id.dialog_loading_img);
		progressWarn = (TextView) findViewById(R.id.dialog_loading_text);
		progressRefresh = (TextView) findViewById(R.id.dialog_loading_refresh);
		rightText = (TextView) findViewById(R.id.title_text_right);
	}

	/**
	 * 屏蔽返回键
	 */
	protected void disableBack() {
		// Hides the whole back-button area, not just the button, so neither the button nor its
		// space remains.
		leftBtnLayout.setVisibility(View.GONE);
	}

	/**
	 * titlebar右边按钮点击事件
	 * 
	 * @param resource
	 * @param clickListener
	 */
	protected void rightBtnClick(int resource, View.OnClickListener clickListener) {
		// Shows the right button and replaces any earlier image and listener with the ones given.
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(resource);
		rightBtn.setOnClickListener(clickListener);
	}

	/**
	 * 默认返回键事件
	 */
	protected void backButtonClick() {
		defaultFinish();
	}

	/**
	 * 如果页面正在加载中不能用
	 */
	protected void retryLoading() {
	}

	/**
	 * 隐藏标题栏
	 */
	protected void hideTitle() {
		rootview.findViewById(R.id.title_layout).setVisibility(View.GONE);
	}

	/**
	 * 显示标题栏
	 */
	protected void showTitle() {

		rootview.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * 设置页面内容
	 * 
	 * @param layoutId
	 *            页面布局
	 * @param title
	 *            标题
	 */
	protected void setContentViewItem(int layoutId, String title) {
		// The view is inflated with no parent, so the attributes its root sets for its own
		// placement are dropped when it is later added to the content frame.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutId, null);
		setContentViewItem(view, title);
	}

	/**
	 * 设置页面内容
	 * 
	 * @param layoutId
	 *            页面布局
	 * @param titleId
	 *            标题
	 */
	protected void setContentViewItem(int layoutId, int titleId) {
		// Resolves the string resource and defers to the String overload; all four overloads end
		// in setContentViewItem(View, String).
		String title = getString(titleId);
		setContentViewItem(layoutId, title);
	}

	/**
	 * 设置页面内容
	 * 
	 * @param view
	 *            页面View
	 * @param titleId
	 *            标题
	 */
	protected void setContentViewItem(View view, int titleId) {
		String title = getString(titleId);
		setContentViewItem(view, title);
	}

	/**
	 * 设置页面内容
	 * 
	 * @param view
	 *            页面View
	 * @param title
	 *            标题
	 */
	protected void setContentViewItem(View view, String title) {
		// Added without removing earlier children, so calling this twice stacks both views in the
		// frame.
		contentView.addView(view);
		// An empty title leaves the title bar text and visibility as they were.
		if (!StringUtils.isEmpty(title)) {
			makeTitle(title);
		}
		// Runs after addView, so the page's views are already in the hierarchy when inject is
		// called.
		ViewUtils.inject(this);
		// Every page starts on the loading panel with its content hidden, and the subclass must
		// later call showPage or loadingSuccess to reveal it.
		showProgressPage();

	}

	/**
	 * 主标题
	 */
	protected void makeTitle(String title) {
		tv_title.setText(title);
		// Also makes the title bar visible, undoing any earlier hideTitle.
		showTitle();

	}

	/**
	 * 获取titlebar的标题
	 * 
	 * @return
	 */
	public String getPageTitle() {
		// Returns the text now in the title view, which is the last title passed to makeTitle, or
		// the layout's own text if makeTitle has not run.
		return tv_title.getText().toString();
	}

	/**
	 * 显示正常的内容
	 */
	protected void showPage() {
		pageState = STATE_NORMAL;
		// This does not close the progress dialog; hideProgressDialog or dismissLoadingDialog(1)
		// does that.
		progressPage.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		// Stops the spin started by showProgressPage.
		progressBar.clearAnimation();
	}

	/**
	 * 显示加载失败
	 */
	protected void showLoadError() {
		pageState = STATE_LOADERROR;
		contentView.setVisibility(View.GONE);
		// Made clickable again so a tap reaches the retry listener; showProgressPage turns this
		// off.
		progressPage.setClickable(true);
		progressPage.setVisibility(View.VISIBLE);
		progressBar.setImageResource(IMAGE_ERROR);
		progressWarn.setText(WARN_ERROR);
		// The refresh hint appears only on the error and no-data panels; showProgressPage hides it
		// again.
		progressRefresh.setVisibility(View.VISIBLE);
		progressBar.clearAnimation();
		// Closes any open dialog so it does not cover the error panel.
		hideProgressDialog();
	}

	/**
	 * 显示没有数据
	 */
	protected void showNoData() {
		pageState = STATE_NO_DATA;
		contentView.setVisibility(View.GONE);
		progressPage.setClickable(true);
		progressPage.setVisibility(View.VISIBLE);
		progressBar.setImageResource(IMAGE_NODATA);
		progressWarn.setText(WARN_NODATA);
		progressRefresh.setVisibility(View.VISIBLE);
		progressBar.clearAnimation();
		hideProgressDialog();
	}

	/**
	 * 显示正在加载
	 */
	protected void showProgressPage() {
		pageState = STATE_PROGRESS;
		contentView.setVisibility(View.GONE);
		progressPage.setVisibility(View.VISIBLE);
		// Taps are disabled while loading, and the listener's state check would also ignore them.
		progressPage.setClickable(false);
		progressRefresh.setVisibility(View.GONE);
		progressBar.setImageResource(IMAGE_LOADING);
		progressWarn.setText(WARN_LOADING);

		// Loads an animation from the given resource id and runs it at a constant rate on the
		// loading image; showPage, showLoadError and showNoData clear it.
		Animation anim = AnimationUtils.loadAnimation(this,
				com.telnorix.risk.activity.R.dimen.activity_horizontal_margin);
		// 添加匀速转动动画
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		progressBar.setAnimation(anim);
		// Closes any dialog so the panel and the dialog are not shown together.
		hideProgressDialog();
	}

	protected void showProgressDialog() {
		showProgressDialog(R.string.loading);
	}

	protected void showProgressDialog(int res) {
		showProgressDialog(getString(res));
	}

	protected void showProgressDialog(String message) {
		// Marks the page as loading even though the panel underneath keeps showing whatever it
		// showed before.
		pageState = STATE_PROGRESS;
		// Reuses an open dialog without passing it the new message: showProgressDialog("A")
		// followed by showProgressDialog("B") leaves the dialog built with "A".
		if (progressDialog == null)
			progressDialog = new CustomProgressDialog(this, message);
		progressDialog.show();
	}

	protected void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next showProgressDialog build a new dialog with its own
			// message.
			progressDialog = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityState = ACTIVITY_RESUME;

	}

	@Override
	protected void onStop() {
		super.onStop();
		activityState = ACTIVITY_STOP;
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityState = ACTIVITY_PAUSE;

	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityState = ACTIVITY_DESTROY;
		// Removes this activity from AppManager, balancing the addActivity call in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 显示Toast
	 * 
	 * @param message
	 *            消息内容
	 */
	protected void showToast(String message, int duration) {
		// Blank messages produce no toast.
		if (!StringUtils.isBlank(message))
			Toast.makeText(getApplicationContext(), message, duration).show();
	}

	protected void showToast(int message) {
		showToast(getString(message), Toast.LENGTH_SHORT);
	}

	protected void showToast(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		// Builds an explicit intent to a class; the String overloads below build an action intent
		// instead, and both add extras only when a bundle is given.
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected void openActivity(String pAction) {
		openActivity(pAction, null);
	}

	protected void openActivity(String pAction, Bundle pBundle) {
		Intent intent = new Intent(pAction);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/**
	 * 判断是否网络连接是否正常 若没有网络弹出消息提示
	 * 
	 * @return
	 */
	protected boolean hasNetConnection() {
		// Shows the neterror toast when offline and still returns the result, so a caller only has
		// to stop its work when this is false.
		boolean connected = SystemUtils.checkNet(this);
		if (!connected) {
			showToast(getString(R.string.neterror));
		}
		return connected;
	}

	/**
	 * SharedPreferences设置boolean
	 */
	protected void setBooleanSharedPreferences(String filename, String key, boolean value) {
		// Uses a private preferences file named by the caller; commit writes synchronously on the
		// calling thread.
		SharedPreferences settings = getSharedPreferences(filename, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * SharedPreferences获取boolean
	 */
	protected boolean getBooleanSharePreferences(String filename, String key) {
		SharedPreferences settings = getSharedPreferences(filename, MODE_PRIVATE);
		// A missing key gives false here, "" in getStringSharePreferences and 0 in
		// getLongSharePreferences, so an absent key reads the same as a stored default.
		return settings.getBoolean(key, false);
	}

	/**
	 * SharedPreferences设置String
	 */
	protected void setStringSharedPreferences(String filename, String key, String value) {
		SharedPreferences settings = getSharedPreferences(filename, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * SharedPreferences获取Stirng
	 */
	protected String getStringSharePreferences(String filename, String key) {
		SharedPreferences settings = getSharedPreferences(filename, MODE_PRIVATE);
		return settings.getString(key, "");
	}

	/**
	 * SharedPreferences设置长整形
	 */
	protected void setLongSharedpreferences(String filename, String key, long value) {
		SharedPreferences settings = getSharedPreferences(filename, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * SharedPreferences获取长整形的值
	 */
	protected long getLongSharePreferences(String filename, String key) {
		SharedPreferences settings = getSharedPreferences(filename, MODE_PRIVATE);
		return settings.getLong(key, 0);
	}

	protected void defaultFinish() {
		// Calls Activity.finish through super, so a finish override in a subclass is skipped.
		super.finish();
	}

	@Override
	public void showLoadingDialog(int style) {
		// Style 0 uses the full-page panel and style 1 uses the dialog; any other value does
		// nothing.
		if (style == 0) {
			showProgressPage();
		} else if (style == 1) {
			showProgressDialog();
		}
	}

	@Override
	public void dismissLoadingDialog(int style) {
		// Mirrors showLoadingDialog: style 0 reveals the content and style 1 closes only the
		// dialog.
		if (style == 0) {
			showPage();
		} else if (style == 1) {
			hideProgressDialog();
		}
	}

	@Override
	public void loadingSuccess() {
		// Each result callback maps directly onto the matching page switch.
		showPage();
	}

	@Override
	public void loadingFailed() {
		showLoadError();
	}

	@Override
	public void loadingNullData() {
		showNoData();
	}

}
