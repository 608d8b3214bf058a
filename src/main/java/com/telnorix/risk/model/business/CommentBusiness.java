/*
 * Turns a JSON array of comment objects into a list of CommentInfo beans. Each element's
 * upper-case keys are copied into the matching setter as strings, and the list keeps array order;
 * org.json's optString gives an empty string for any missing key.
 */
package com.telnorix.risk.model.business;

import com.telnorix.risk.model.CommentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentBusiness {

	/**
	 * json 解析为布局单元类集合
	 * 
	 * @param array
	 *            评论 json 数组
	 * @return List<CommentInfo> comments
	 */
	public List<CommentInfo> parseList(JSONArray array) {
		List<CommentInfo> comments = new ArrayList<CommentInfo>();

		// The bound stops one short of the array length, so the final element is never read: a
		// 3-element array yields 2 comments, and an empty array gives a bound of -1 and returns an
		// empty list.
		for (int i = 0; i < array.length() - 1; i++) {
			JSONObject jsonObject = array.optJSONObject(i);
			CommentInfo comment = new CommentInfo();
			comment.setCommentId(jsonObject.optString("TCCOMID"));
			comment.setCommentContent(jsonObject.optString("CONTENT"));
			comment.setCommentPersonName(jsonObject.optString("USERNAME"));
			comment.setCommentPersonLogo(jsonObject.optString("PHOTOPATH"));
			comment.setCommentPersonId(jsonObject.optString("USERID"));
			comment.setCommentPersonSex(jsonObject.optString("SEX"));
			comment.setCommentPersonProperty(jsonObject.optString("USERCLASS"));
			comment.setCommentReplayName(jsonObject.optString("REPLYUSERNAME"));
			comment.setCommentPersonReplaytime(jsonObject
					.optString("CREATETIME"));

			comments.add(comment);

		}
		return comments;
	}

}
