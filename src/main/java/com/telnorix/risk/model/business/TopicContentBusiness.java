/*
 * Builds TopicContent beans from a JSON array of topic posts, reading publisher details, text,
 * image paths, the post time and three counters. The two parseList overloads map fields the same
 * way. The second also takes a count of trailing elements to leave unparsed. Comment and approval
 * counts are taken from the COUNT key of the first object in their nested arrays, and the viewer's
 * own approval becomes a boolean.
 */
package com.telnorix.risk.model.business;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.TopicContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicContentBusiness {

	/**
	 * json 解析为布局单元类集合
	 * 
	 * @param array
	 *            话题内容 json 数组
	 * @return List<TopicContent> topicContents
	 */
	public List<TopicContent> parseList(JSONArray array) {
		List<TopicContent> topicContents = new ArrayList<TopicContent>();

		// Every element is parsed here. The overload below differs only in how many trailing
		// elements it skips.
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.optJSONObject(i);
			TopicContent content = new TopicContent();
			content.setId(jsonObject.optString("TCCID"));
			content.setPublisher(jsonObject.optString("PUBUSER"));
			content.setPublisherName(jsonObject.optString("USERNAME"));
			content.setPublisherphoto(jsonObject.optString("PHOTOPATH"));
			content.setPublisherSex(jsonObject.optString("SEX"));
			content.setPublisherType(jsonObject.optString("USERCLASS"));
			content.setContent(jsonObject.optString("PUBCONTENT"));

			JSONArray imagePaths = jsonObject.optJSONArray("IMAGEPATH");
			// setPic is called only when IMAGEPATH holds at least one entry, so a missing or empty
			// array leaves the bean's picture list unset rather than empty.
			if (imagePaths != null && imagePaths.length() > 0) {
				ArrayList<String> pics = new ArrayList<String>();
				for (int j = 0; j < imagePaths.length(); j++) {
					pics.add(imagePaths.optString(j));
				}
				content.setPic(pics);
			}
			content.setTime(jsonObject.optString("PUBDATETIME"));
			JSONArray commJSONArray = jsonObject.optJSONArray("COMMENT");
			if (commJSONArray != null) {
				// Only the first object of COMMENT is read. Its COUNT is stored as a string, so
				// "5" becomes the comment count "5".
				content.setComment(commJSONArray.optJSONObject(0).optString(
						"COUNT"));

			}
			JSONArray likeArray = jsonObject.optJSONArray("APPROVAL");
			if (likeArray != null) {
				content.setLike(likeArray.optJSONObject(0).optString("COUNT"));

			}

			// OWNAGREE's first COUNT is converted with StringUtils.toInt and compared with zero.
			// For example, "2" sets isLike true and "0" sets it false. If the array is absent,
			// isLike is not touched.
			JSONArray islikeArray = jsonObject.optJSONArray("OWNAGREE");
			if (islikeArray != null) {
				if (StringUtils.toInt(islikeArray.optJSONObject(0).optString(
						"COUNT")) > 0)
					content.setIsLike(true);
				else
					content.setIsLike(false);
			}
			topicContents.add(content);
		}
		return topicContents;
	}

	/**
	 * json 解析为布局单元类集合
	 * 
	 * @param array
	 *            话题内容 json 数组
	 * @param which
	 *            末尾不解析的元素个数
	 * @return List<TopicContent> topicContents
	 */
	public List<TopicContent> parseList(JSONArray array, int which) {
		List<TopicContent> topicContents = new ArrayList<TopicContent>();

		// The upper bound is length minus which, so the last "which" elements are skipped. With 10
		// elements and which = 1, indices 0 to 8 are parsed. With which = 0, this matches the
		// one-argument overload.
		for (int i = 0; i < array.length() - which; i++) {
			JSONObject jsonObject = array.optJSONObject(i);

			TopicContent content = new TopicContent();

			content.setId(jsonObject.optString("TCCID"));
			content.setPublisherName(jsonObject.optString("USERNAME"));
			content.setPublisherphoto(jsonObject.optString("PHOTOPATH"));
			content.setPublisherSex(jsonObject.optString("SEX")); // 性别
			content.setPublisher(jsonObject.optString("PUBUSER"));
			content.setPublisherType(jsonObject.optString("USERCLASS"));
			content.setContent(jsonObject.optString("PUBCONTENT"));

			JSONArray imagePaths = jsonObject.optJSONArray("IMAGEPATH");
			if (imagePaths != null && imagePaths.length() > 0) {
				ArrayList<String> pics = new ArrayList<String>();
				for (int j = 0; j < imagePaths.length(); j++) {
					pics.add(imagePaths.optString(j));
				}
				content.setPic(pics);
			}
			content.setTime(jsonObject.optString("PUBDATETIME"));
			JSONArray commJSONArray = jsonObject.optJSONArray("COMMENT");
			if (commJSONArray != null) {
				content.setComment(commJSONArray.optJSONObject(0).optString(
						"COUNT"));

			}
			JSONArray likeArray = jsonObject.optJSONArray("APPROVAL");
			if (likeArray != null) {
				content.setLike(likeArray.optJSONObject(0).optString("COUNT"));
			}

			// The same rule as above applies: a positive own-approval count marks the post as
			// liked by the current user.
			JSONArray islikeArray = jsonObject.optJSONArray("OWNAGREE");
			if (islikeArray != null) {
				if (StringUtils.toInt(islikeArray.optJSONObject(0).optString(
						"COUNT")) > 0)
					content.setIsLike(true);
				else
					content.setIsLike(false);
			}

			topicContents.add(content);
		}
		return topicContents;
	}

}
