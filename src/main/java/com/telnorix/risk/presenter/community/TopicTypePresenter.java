/*
 * Loads a user's own and popular topic types from one reply, and adds topics to or removes them
 * from the user's list, reporting through TopicTypeInterface. Add and remove both send [user, id],
 * with a null user sent as empty, and pass the caller's list position back unchanged on success.
 */
package com.telnorix.risk.presenter.community;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.model.business.TopicTypeBusiness;
import com.telnorix.risk.utils.AsyncTaskUtils;

import java.util.List;

import org.json.JSONArray;

public class TopicTypePresenter {
	private TopicTypeInterface typeInterface;
	private TopicTypeBusiness business;

	public TopicTypePresenter(TopicTypeInterface topicTypeInterface) {
		this.typeInterface = topicTypeInterface;
		business = new TopicTypeBusiness();
	}

	/**
	 * Both lists are parsed from the same reply; a null reply is ignored and initList is not
	 * called.
	 */
	public void getList(String user) {
		JSONArray json = makeParams(user);
		new AsyncTaskUtils(typeInterface, 0) {
			@Override
			public void getResult(JSONArray result) {
				if (result != null) {
					List<TopicType> myTopicList = business.parseMyTopicList(result);
					List<TopicType> hotTopicList = business.parseHotTopicList(result);
					typeInterface.initList(myTopicList, hotTopicList);
				}
			}
		}.execute("com.telnorix.parent.topic.QueryTopicTypeService", json.toString());
	}

	private JSONArray makeParams(String user) {
		JSONArray array = new JSONArray();
		array.put(StringUtils.nullStrToEmpty(user));
		return array;
	}

	/**
	 * Extends the single-user array to [user, id]; id is sent as given.
	 */
	private JSONArray topicParams(String user, String id) {
		JSONArray array = makeParams(user);
		array.put(id);
		return array;
	}

	/**
	 * Success needs a first reply element read as an int above zero. A null reply or a value of
	 * zero or less calls controlFailed.
	 */
	public void removeMyTopic(final int positon, String user, String id) {
		JSONArray array = topicParams(user, id);
		new AsyncTaskUtils(typeInterface, 2) {
			@Override
			public void getResult(JSONArray result) {
				if (result == null)
					typeInterface.controlFailed();
				else if ((result.optInt(0)) > 0)
					typeInterface.removeMyTopicSuccess(positon);
				else
					typeInterface.controlFailed();
			}
		}.execute("com.telnorix.parent.topic.DelMyTopicService", array.toString());
	}

	/**
	 * Follows the same reply rule as removeMyTopic, but reports addMyTopicSuccess with the given
	 * position.
	 */
	public void addMyTopic(final int positon, String user, String id) {
		JSONArray array = topicParams(user, id);
		new AsyncTaskUtils(typeInterface, 2) {
			@Override
			public void getResult(JSONArray result) {
				if (result == null)
					typeInterface.controlFailed();
				else if ((result.optInt(0)) > 0)
					typeInterface.addMyTopicSuccess(positon);
				else
					typeInterface.controlFailed();

			}
		}.execute("com.telnorix.parent.topic.AddMyTopicService", array.toString());
	}
}
