/*
 * Gives fragments the same loading-panel shell as the activity base. onCreateView inflates
 * fragment_base, which holds a content frame and a status panel, and subclasses add their page
 * through setContentViewItem. showPage, showProgressPage, showLoadError and showNoData swap the
 * two frames and store the mode in pageState, and a tap on the panel calls the abstract
 * retryLoading only in the error and no-data modes. BaseInterface callbacks map onto these
 * switches, and a CustomProgressDialog created on demand can cover the page. Unlike the activity
 * version, there is no title bar, setContentViewItem shows the content at once, and showPage also
 * closes the dialog.
 */
package com.telnorix.risk.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.presenter.iml.BaseInterface;
import com.telnorix.risk.widget.CustomProgressDialog;

public abstract class BaseFragment extends Fragment implements BaseInterface {

	private FrameLayout contentView;
	private FrameLayout progressPage;
	private ImageView progressBar;
	private TextView progressWarn;
	/**
	 * Starts at 0, which matches no STATE_ constant, so the panel ignores taps until a show method
	 * runs.
	 */
	private int pageState;
	private final int STATE_PROGRESS = 1;
	private final int STATE_LOADERROR = 2;
	private final int STATE_NORMAL = 3;
	private final int STATE_NO_DATA = 4;
	/** 各个界面的初始状态 */
	private final int WARN_LOADING = R.string.loading;
	/**
	 * Uses R.string.error, where the activity version shows R.string.net_error.
	 */
	private final int WARN_ERROR = R.string.error;
	private final int WARN_NODATA = R.string.nodata;
	private final int IMAGE_LOADING = R.drawable.loading;
	private final int IMAGE_ERROR = R.drawable.crying;
	private final int IMAGE_NODATA = R.drawable.no_content;
	private CustomProgressDialog progressDialog = null;
	/**
	 * The root returned by onCreateView and again by setContentViewItem, so a subclass can return
	 * either result.
	 */
	private View wholeView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView and progressPage are assigned here, so setContentViewItem and the show
		// methods work only after this method has run.
		wholeView = inflater.inflate(R.layout.fragment_base, null);

		progressPage = (FrameLayout) wholeView.findViewById(R.id.fragment_loading);
		contentView = (FrameLayout) wholeView.findViewById(R.id.fragment_content);
		progressBar = (ImageView) wholeView.findViewById(R.id.dialog_loading_img);
		progressWarn = (TextView) wholeView.findViewById(R.id.dialog_loading_text);

		progressPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The retry runs only on the error or no-data panel; taps at other times are
				// ignored.
				if (pageState == STATE_LOADERROR || pageState == STATE_NO_DATA) {
					retryLoading();
				}
			}
		});

		return wholeView;
	}

	/**
	 * 设置页面内容
	 * 
	 * @param layoutId
	 *            页面布局
	 */
	protected View setContentViewItem(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutId, null);
		return setContentViewItem(view);

	}

	protected View setContentViewItem(View view) {
		// Added without removing earlier children, so repeated calls stack views in the frame.
		contentView.addView(view);
		// The content is shown at once, and any open dialog is closed, instead of starting on the
		// loading panel.
		showPage();
		return wholeView;
	}

	/**
	 * 显示Toast
	 * 
	 * @param message
	 *            消息内容
	 */
	protected void showToast(String message, int duration) {
		if (!StringUtils.isBlank(message))
			Toast.makeText(getActivity(), message, duration).show();
	}

	protected void showToast(int message) {
		// getActivity returns null when the fragment is detached, so this overload needs an
		// attached fragment.
		showToast(getActivity().getString(message));
	}

	protected void showToast(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(getActivity(), pClass);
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
	 * 显示正常的内容
	 */
	protected void showPage() {
		pageState = STATE_NORMAL;
		progressPage.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		progressBar.clearAnimation();
		// Also closes any open dialog, which the activity's showPage leaves open.
		hideProgressDialog();

	}

	/**
	 * 显示加载失败
	 */
	protected void showLoadError() {
		pageState = STATE_LOADERROR;
		contentView.setVisibility(View.GONE);
		// Clickability and a refresh hint are not changed here; the listener's state check alone
		// decides whether a tap retries.
		progressPage.setVisibility(View.VISIBLE);
		progressBar.setImageResource(IMAGE_ERROR);
		progressWarn.setText(WARN_ERROR);
		progressBar.clearAnimation();
		hideProgressDialog();
	}

	/**
	 * 显示没有数据
	 */
	protected void showNoData() {
		pageState = STATE_NO_DATA;
		contentView.setVisibility(View.GONE);
		progressPage.setVisibility(View.VISIBLE);
		progressBar.setImageResource(IMAGE_NODATA);
		progressWarn.setText(WARN_NODATA);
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
		progressBar.setImageResource(IMAGE_LOADING);
		progressWarn.setText(WARN_LOADING);

		// Loads an animation from the given resource id and runs it at a constant rate on the
		// loading image until a later show method clears it.
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				com.telnorix.risk.activity.R.dimen.activity_horizontal_margin);
		// 添加匀速转动动画
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		progressBar.setAnimation(anim);
		hideProgressDialog();
	}

	protected void showProgressDialog() {
		showProgressDialog(R.string.loading);
	}

	protected void showProgressDialog(int res) {
		showProgressDialog(getString(res));
	}

	protected void showProgressDialog(String message) {
		// An open dialog is reused and shown again without the new message, and, unlike the
		// activity version, pageState is left unchanged.
		if (progressDialog == null)
			progressDialog = new CustomProgressDialog(getActivity(), message);
		progressDialog.show();
	}

	protected void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Called by the panel listener in the error and no-data states, so every subclass must supply
	 * it.
	 */
	protected abstract void retryLoading();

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
		if (style == 0) {
			showPage();
		} else if (style == 1) {
			hideProgressDialog();
		}
	}

	@Override
	public void loadingSuccess() {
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
