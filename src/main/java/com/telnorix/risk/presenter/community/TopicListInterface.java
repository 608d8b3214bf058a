/*
 * Callbacks for delivering a topic list's first page, further pages and pinned top entries, plus a
 * signal that there is nothing more.
 */
package com.telnorix.risk.presenter.community;

import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.presenter.iml.BaseInterface;

import java.util.List;

public interface TopicListInterface extends BaseInterface {
	void listMore(List<TopicContent> listComment);
	void initList(List<TopicContent> listComment);
	void initTop(List<TopicContent> topList);
	void noMore();
}
