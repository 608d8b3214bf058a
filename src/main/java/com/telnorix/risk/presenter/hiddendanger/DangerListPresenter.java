/*
 * Loads a paged list of DangerBean items from SelecthDangerDiscService and passes it to a
 * DangerListInterface view. setId stores the user id and list type, then refreshes through
 * getList. getList asks for page 1 with an empty timestamp, keeps the data count and timestamp
 * from the reply, and sets page to 2. getMore asks for the current page along with the stored
 * timestamp, and it moves page forward only after a non-null reply. Both requests read the shared
 * type, userId, page and timeStamp fields, so setId or getList should run before getMore.
 */
package com.telnorix.risk.presenter.hiddendanger;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.business.DangerBusiness;
import com.telnorix.risk.model.hiddendanger.DangerBean;
import com.telnorix.risk.utils.AsyncTaskUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DangerListPresenter {
	private DangerBusiness business;
	private DangerListInterface listInterface;

	private int type;
	private String userId;
	private int dataCount;
	private int page = 1;
	private String timeStamp;

	public DangerListPresenter(DangerListInterface dangerListInterface) {
		super();
		listInterface = dangerListInterface;
		business = new DangerBusiness();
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
		String requestName = "com.telnorix.common.hdanger.SelecthDangerDiscService";
		JSONArray jsonArray = makeParams(1);
		
		AsyncTaskUtils task = new AsyncTaskUtils(listInterface, 0) {

			@Override
			public void getResult(JSONArray jsonArray) {
				JSONObject jsonObject = jsonArray.optJSONObject(0);
				// optString gives "" for a missing key, and Integer.parseInt then throws on it, as
				// it does on any non-numeric count.
				setDataCount(Integer.parseInt(jsonObject.optString("datacount")));
				timeStamp = jsonObject.optString("timestamp");
				JSONArray dataArray = jsonObject.optJSONArray("data");
				List<DangerBean> contents = business.parseList(dataArray);
				
				// An empty result still goes on to initList, so the view gets both loadingNullData
				// and an empty list.
				if(getDataCount()<1){
					listInterface.loadingNullData();
				}

				// A refresh starts the paging again: the next getMore asks for page 2.
				page = 2;
				listInterface.initList(contents);
			}
		};
		task.execute(requestName, jsonArray.toString());
	}
	
	/**
	 * 构建数据
	 */
	private JSONArray makeParams(int loadCount) {
		// The array is [type, page, timestamp, userId]. Page 1 sends "" for the timestamp, while
		// page 3, for example, sends [type, 3, timeStamp, userId].
		JSONArray array = new JSONArray();
		array.put(type);
		array.put(loadCount);

		if (loadCount > 1) {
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
		String requestName = "com.telnorix.common.hdanger.SelecthDangerDiscService";
		JSONArray jsonArray = makeParams(page);
		
		AsyncTaskUtils task = new AsyncTaskUtils(listInterface, 1) {

			@Override
			public void getResult(JSONArray jsonArray) {
				// A failed request (null reply) leaves the list and page as they are.
				if (jsonArray == null) {
					return;
				}
				JSONObject jsonObject = jsonArray.optJSONObject(0);
				JSONArray dataArray = jsonObject.optJSONArray("data");
				List<DangerBean> contents = business.parseList(dataArray);
				
				page++;
				listInterface.listMore(contents);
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
