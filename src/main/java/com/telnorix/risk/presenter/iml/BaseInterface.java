/*
 * Loading-state callbacks that the view interfaces extend: showing and dismissing the loading
 * dialog, plus the success, failure and empty-data signals.
 */
package com.telnorix.risk.presenter.iml;

public interface BaseInterface {
	
	/**
	 * 显示加载对话框
	 * 
	 */
	public void showLoadingDialog(int msg);
	
	/**
	 * 取消加载对话框
	 * 
	 */
	public void dismissLoadingDialog(int msg);
	
	/**
	 * 加载成功
	 */
	public void loadingSuccess();
	
	/**
	 * 加载失败
	 */
	public void loadingFailed();
	
	/**
	 * 没有更多数据
	 */
	public void loadingNullData();
	
}
