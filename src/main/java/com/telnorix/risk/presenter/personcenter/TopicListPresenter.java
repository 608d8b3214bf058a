/*
 * Pages through the user's topics from QueryMyTopicListService and deletes them through
 * DelMyTopicService, reporting to a TopicListInterface view. getList resets page to 1 and asks for
 * page 1 with an empty timestamp. It then reads the reply's last element as JSON holding COUNT,
 * takes the second-last element as the timestamp, and leaves page at 2. getMore sends the stored
 * timestamp with the current page and moves page forward only after a non-null reply. delete sends
 * [type, topicId] and hands the caller's position back on success.
 */
package com.telnorix.risk.presenter.personcenter;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.TopicContent;
import com.telnorix.risk.model.business.TopicContentBusiness;
import com.telnorix.risk.utils.AsyncTaskUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListPresenter {
	private TopicContentBusiness business;
	private TopicListInterface listInterface;

	private int type;
	private String userId;
	private int dataCount;
	private int page = 1;
	private String timeStamp;

	public TopicListPresenter(TopicListInterface topicListInterface) {
		super();
		listInterface = topicListInterface;
		business = new TopicContentBusiness();
	}

	/**
	 * 刷新列表
	 */
	public void setId(String id, int listType) {

		userId = id;
		setType(listType);
		getList();
	}
	
	/**
	 * 获取指定id列表
	 */
	public void getList() {
		// page is reset when the request is made, so a getMore sent before this reply arrives asks
		// for page 1.
		page = 1;
		String requestName = "com.telnorix.common.personcenter.QueryMyTopicListService";
		JSONArray jsonArray = makeParams(1);
		
		AsyncTaskUtils task = new AsyncTaskUtils(listInterface, 0) {

			@Override
			public void getResult(JSONArray jsonArray) {

				JSONObject jsonObject;
				try {
					// The reply ends with two extra elements: the second-last is the timestamp and
					// the last is a JSON string holding COUNT.
					jsonObject = new JSONObject(jsonArray.optString(jsonArray.length() - 1));
					setDataCount(StringUtils.toInt(jsonObject.optString("COUNT")));
				} catch (JSONException e) {
					// If that JSON cannot be parsed, dataCount keeps its earlier value, but the
					// timestamp and list are still read.
					e.printStackTrace();
				}
				
				timeStamp = jsonArray.optString(jsonArray.length() - 2);
				List<TopicContent> contents = business.parseList(jsonArray, 2);

				// getList starts again at page 1, so getMore after it asks for page 2.
				page++;
				listInterface.initList(contents);
			}
		};
		task.execute(requestName, jsonArray.toString());
	}
	
	/**
	 * 构建数据
	 */
	private JSONArray makeParams(int pageNo) {
		// The array is [type, pageNo, timestamp, userId]; for example, page 2 sends [type, 2,
		// timeStamp, userId], and page 1 sends "" for the timestamp.
		JSONArray array = new JSONArray();
		array.put(type);
		array.put(pageNo);

		if (pageNo > 1) {
			array.put(StringUtils.nullStrToEmpty(timeStamp));
		} else {
			array.put("");
		}

		array.put(StringUtils.nullStrToEmpty(getUserId()));
		return array;
	}
	
	/**
	 * 获取更多
	 */
	public void getMore(){
		String requestName = "com.telnorix.common.personcenter.QueryMyTopicListService";
		JSONArray jsonArray = makeParams(page);
		
		AsyncTaskUtils task = new AsyncTaskUtils(listInterface, 1) {

			@Override
			public void getResult(JSONArray jsonArray) {
				// A null reply is ignored, so the list and page stay unchanged.
				if (jsonArray != null) {
					List<TopicContent> contents = business.parseList(jsonArray, 2);
					
					page++;
					listInterface.listMore(contents);
				}
			}
		};
		task.execute(requestName, jsonArray.toString());
	}
	
	/**
	 * 删除数据
	 */
	public void delete(final int which,String topicId){
		
		String requestName = "com.telnorix.common.personcenter.DelMyTopicService";
		JSONArray jsonArray = new JSONArray();
		
		jsonArray.put(type);
		jsonArray.put(topicId);

		AsyncTaskUtils task = new AsyncTaskUtils(listInterface, 1) {

			@Override
			public void getResult(JSONArray jsonArray) {
				// A null reply or a first element of 0 or less calls delFailed; "1", for example,
				// calls delSuccess with the caller's position.
				if (jsonArray==null||StringUtils.toInt(jsonArray.optString(0))<=0) {
					
					listInterface.delFailed();
				}else {
					
					listInterface.delSuccess(which);
				}
			}
		};
		task.execute(requestName, jsonArray.toString());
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
