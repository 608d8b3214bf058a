/*
 * Callbacks a hidden-danger list view implements to receive the first page or the following pages
 * of DangerBean items.
 */
package com.telnorix.risk.presenter.hiddendanger;

import com.telnorix.risk.model.hiddendanger.DangerBean;
import com.telnorix.risk.presenter.iml.BaseInterface;

import java.util.List;

public interface DangerListInterface extends BaseInterface {
	
	/**
	 *  停止刷新
	 */
	public void noMore();
	
	/**
	 *  初始化列表
	 */
	public void initList(List<DangerBean> contents);
	
	/**
	 *  更新列表
	 */
	public void listMore(List<DangerBean> contents);
	
}
