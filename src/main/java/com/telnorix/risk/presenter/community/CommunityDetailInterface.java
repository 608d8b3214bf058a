/*
 * Callbacks through which the comment detail presenter pushes comment pages, like results,
 * failures and comment success back to its view.
 */
package com.telnorix.risk.presenter.community;

import com.telnorix.risk.model.CommentInfo;
import com.telnorix.risk.presenter.iml.BaseInterface;

import java.util.List;

public interface CommunityDetailInterface extends BaseInterface {
	
	void listMore(List<CommentInfo> listComment);
	void initList(List<CommentInfo> listComment);
	void noMore();
	void like();
	void likeCancel();
	void failed();
	void commentSuccess();

}
