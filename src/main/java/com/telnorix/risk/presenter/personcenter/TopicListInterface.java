/*
 * Callbacks for a user's topic list view: the first page, the later pages, and the outcome of
 * deleting one item, which is identified by the position the caller passed to delete.
 */
package com.telnorix.risk.presenter.personcenter;

import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.presenter.iml.BaseInterface;

import java.util.List;

public interface TopicListInterface extends BaseInterface {
	
	/**
	 *  停止刷新
	 */
	public void noMore();
	
	/**
	 *  初始化列表
	 */
	public void initList(List<TopicContent> contents);
	
	/**
	 *  更新列表
	 */
	public void listMore(List<TopicContent> contents);
	
	/**
	 * 删除成功
	 */
	public void delSuccess(int which);
	
	/**
	 * 删除失败
	 */
	public void delFailed();
}
