/*
 * Parses one JSON array of topics into three different TopicType lists. Each method selects
 * elements by two fields, USERID and ISTOP, then copies the same six values. USERID is stored as
 * the topic's state. The filters overlap. A topic with a non-blank USERID and ISTOP other than "1"
 * goes to both the "my" and "sync" lists. A blank USERID with ISTOP other than "1" goes only to
 * the hot list. Any topic with ISTOP "1" appears only in the "my" list.
 */
package com.telnorix.risk.model.business;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.TopicType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicTypeBusiness {

	/**
	 * json 解析为查询我创建或加入的话题的集合
	 * 
	 * @param array
	 *            话题 json 数组
	 * @return List<TopicType> topicTypes
	 */
	public List<TopicType> parseMyTopicList(JSONArray array) {
		ArrayList<TopicType> topicTypes = new ArrayList<TopicType>();
		JSONObject object;
		String state, istop;
		TopicType topicType;
		for (int i = 0; i < array.length(); i++) {
			object = array.optJSONObject(i);
			state = object.optString("USERID");
			istop = object.optString("ISTOP");
			// An element is skipped only when USERID is blank and ISTOP is not "1". So pinned
			// topics are kept even without a user, and any topic with a user is kept.
			if (StringUtils.isBlank(state) && !istop.equals("1"))
				continue;
			topicType = new TopicType();
			topicType.setId(object.optString("TID"));
			topicType.setName(object.optString("TOPIC"));
			topicType.setContent(object.optString("BRIEF"));
			topicType.setIcon(object.optString("ICON"));
			topicType.setIstop(object.optString("ISTOP"));
			topicType.setState(state);
			topicTypes.add(topicType);
		}
		return topicTypes;
	}

	/**
	 * json 解析为热门话题的集合
	 * 
	 * @param array
	 *            话题 json 数组
	 * @return List<TopicType> topicTypes
	 */
	public List<TopicType> parseHotTopicList(JSONArray array) {
		ArrayList<TopicType> topicTypes = new ArrayList<TopicType>();
		JSONObject object;
		String istop, state;
		TopicType topicType;
		for (int i = 0; i < array.length(); i++) {
			object = array.optJSONObject(i);

			state = object.optString("USERID");
			istop = object.optString("ISTOP");
			// This is the exact complement of the "my" filter: only unpinned topics with a blank
			// USERID pass. The non-short-circuit & still evaluates both sides, which gives the
			// same result here.
			if (StringUtils.isBlank(state) & !istop.equals("1")) {

				topicType = new TopicType();
				topicType.setId(object.optString("TID"));
				topicType.setName(object.optString("TOPIC"));
				topicType.setContent(object.optString("BRIEF"));
				topicType.setIcon(object.optString("ICON"));
				topicType.setIstop(object.optString("ISTOP"));
				topicType.setState(state);

				topicTypes.add(topicType);
			}
		}
		return topicTypes;
	}

	/**
	 * json 解析为同步话题的集合
	 * 
	 * @param array
	 *            话题 json 数组
	 * @return List<TopicType> topicTypes
	 */
	public List<TopicType> parseSyncTopicList(JSONArray array) {
		ArrayList<TopicType> topicTypes = new ArrayList<TopicType>();
		JSONObject object;
		String istop, state;
		TopicType topicType;
		for (int i = 0; i < array.length(); i++) {
			object = array.optJSONObject(i);

			state = object.optString("USERID");
			istop = object.optString("ISTOP");
			// Only unpinned topics with a non-blank USERID pass. For example, USERID "u1" with
			// ISTOP "0" is included, while ISTOP "1" is excluded even when a user is present.
			if (!StringUtils.isBlank(state) && !istop.equals("1")) {

				topicType = new TopicType();
				topicType.setId(object.optString("TID"));
				topicType.setName(object.optString("TOPIC"));
				topicType.setContent(object.optString("BRIEF"));
				topicType.setIcon(object.optString("ICON"));
				topicType.setIstop(object.optString("ISTOP"));
				topicType.setState(state);

				topicTypes.add(topicType);
			}
		}
		return topicTypes;
	}

}
