package com.telnorix.risk.control.contract.utils;

import android.os.AsyncTask;
import android.view.View;

import com.telnorix.risk.control.contract.wight.LoadingView;

/**
 * Background load with a loading view: the view is shown before doInBackground runs and hidden
 * again in onPostExecute, so subclasses that override onPostExecute call super first. The result
 * is the subclass's own status code.
 */
public abstract class AsyncTaskBase extends AsyncTask<Integer, Integer, Integer> {

	/**
	 * Must not be null: onPreExecute and onPostExecute both use it, and they run on the main
	 * thread.
	 */
	private LoadingView mLoadingView;

	public AsyncTaskBase(LoadingView loadingView) {
		this.mLoadingView = loadingView;
	}

	@Override
	protected void onPreExecute() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Runs for every result code, so the view is hidden whatever the load returned.
		mLoadingView.setVisibility(View.GONE);
	}
}
