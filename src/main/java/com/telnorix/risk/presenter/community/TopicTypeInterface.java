/*
 * Callbacks for showing the user's own and the popular topic types, and for reporting added,
 * removed or failed changes by list position.
 */
package com.telnorix.risk.presenter.community;

import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.presenter.iml.BaseInterface;

import java.util.List;

public interface TopicTypeInterface extends BaseInterface {
	void initList(List<TopicType> listMy, List<TopicType> listHot);

	void removeMyTopicSuccess(int positon);

	void addMyTopicSuccess(int positon);

	void controlFailed();
}
