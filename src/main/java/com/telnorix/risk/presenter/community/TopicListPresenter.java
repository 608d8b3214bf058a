/*
 * Loads and pages the posts of one topic or, when type is 2, of one class circle, and hands them
 * to TopicListInterface. setId stores the id and type and starts the first load. getList resets
 * page to 1, getMore asks for the current page, and each non-null reply bumps page by one. The two
 * reply shapes differ: a class-circle reply holds one object with datacount, timestamp, data and
 * top, while a topic reply is a flat array whose last element holds COUNT and whose second-to-last
 * element is the paging timestamp. setUserId should run before setId, because every request sends
 * the user id.
 */
package com.telnorix.risk.presenter.community;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.model.business.TopicContentBusiness;
import com.telnorix.risk.utils.AsyncTaskUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListPresenter {
	private TopicListInterface listInterface;
	private TopicContentBusiness business;
	private String id;
	private String userId;
	private int type;
	private int page = 1;
	/**
	 * Paging marker taken from the last reply and sent with requests after page 1.
	 */
	private String timeStamp;
	private int dataCount;

	public TopicListPresenter(TopicListInterface topicListInterface) {
		this.listInterface = topicListInterface;
		business = new TopicContentBusiness();
	}

	public void setId(String id, int type) {
		this.id = id;
		setType(type);
		getList();
	}

	public void getList() {
		page = 1;
		String service;
		if (getType() == 2) {
			service = "com.telnorix.parent.classcircle.QueryContentListService";
		} else {
			service = "com.telnorix.parent.topic.QueryTopicContentListService";
		}
		JSONArray array = makeParams(1);
		new AsyncTaskUtils(listInterface, 0) {
			@Override
			public void getResult(JSONArray json) {
				if (json != null) {
					List<TopicContent> contents;
					if (getType() == 2) {
						// The reply must start with an object whose datacount is a plain integer
						// string, because Integer.parseInt reads it.
						JSONObject o = json.optJSONObject(0);
						setDataCount(Integer.parseInt(o.optString("datacount")));
						timeStamp = o.optString("timestamp");
						List<TopicContent> listData = business.parseList(o.optJSONArray("data"));
						contents = business.parseList(o.optJSONArray("data"));
						List<TopicContent>  listTopContent = business.parseList(o.optJSONArray("top"));
						// Pinned posts go to initTop only when there are some. With neither pinned
						// nor regular posts, loadingNullData from BaseInterface is called, and
						// initList still follows with the empty list.
						if(listTopContent.size()>0){
							listInterface.initTop(listTopContent);
						}
						if(listTopContent.size()==0&&listData.size()==0){
							listInterface.loadingNullData();
						}
						} 
					else {
						try {
							// COUNT is read from a JSON string in the last element, with parse
							// errors only logged. For example, a reply ending in "ts" and a COUNT
							// of 12 gives timeStamp "ts" and dataCount 12.
							JSONObject jsonObject = new JSONObject(json.optString(json.length() - 1));
							dataCount = StringUtils.toInt(jsonObject.optString("COUNT"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						timeStamp = json.optString(json.length() - 2);
						contents = business.parseList(json, 2);
					}
					// page moves on even when the list is empty, so getMore after an empty first
					// load asks for page 2.
					page++;
					listInterface.initList(contents);
				}
			}
		}.execute(service, array.toString());
	}

	/**
	 * Builds [id, pageNo, marker, userId, 5]. The marker is empty on page 1 and is the stored
	 * timestamp after that, a null userId is sent as empty, and the trailing 5 goes with every
	 * request.
	 */
	private JSONArray makeParams(int pageNo) {
		JSONArray array = new JSONArray();
		array.put(id);
		array.put(pageNo);
		if (pageNo > 1) {
			array.put(StringUtils.nullStrToEmpty(timeStamp));
		} else {
			array.put("");
		}
		array.put(StringUtils.nullStrToEmpty(getUserId()));
		array.put(5);
		return array;
	}

	/**
	 * This method never calls noMore: every non-null reply goes to listMore, even an empty one,
	 * and bumps page.
	 */
	public void getMore() {
		String service;
		if (getType() == 2) {
			service = "com.telnorix.parent.classcircle.QueryContentListService";
		} else {
			service = "com.telnorix.parent.topic.QueryTopicContentListService";
		}
		JSONArray array = makeParams(page);
		new AsyncTaskUtils(listInterface, 1) {

			@Override
			public void getResult(JSONArray json) {
				if (json != null) {
					List<TopicContent> contents;
					if (getType() == 2) {
						JSONObject o = json.optJSONObject(0);
						 // Later class-circle pages read only data, so dataCount, timeStamp and
						 // the pinned list keep their values from before.
						 contents =business.parseList(o.optJSONArray("data"));
					} else {
						try {
							JSONObject jsonObject = new JSONObject(json.optString(json.length() - 1));
							dataCount = StringUtils.toInt(jsonObject.optString("COUNT"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						timeStamp = json.optString(json.length() - 2);
						contents = business.parseList(json, 2);
					}
					page++;
					listInterface.listMore(contents);
				}
			}
		}.execute(service, array.toString());
	}

	public int getDataCount() {
		return dataCount;
	}

	private void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	private void setType(int type) {
		this.type = type;
	}

}
