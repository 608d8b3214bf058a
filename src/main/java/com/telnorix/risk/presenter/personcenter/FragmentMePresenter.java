/*
 * Fetches a user's PHOTOPATH, notice count and aqb value from QueryTeacherPhoto with the
 * one-element array [pkey] and passes them to a FragmentMeInterface view. A null or empty reply
 * calls failed instead.
 */
package com.telnorix.risk.presenter.personcenter;

import com.telnorix.risk.utils.AsyncTaskUtils;

import org.json.JSONArray;

public class FragmentMePresenter {

	private FragmentMeInterface fragmentMeInterface;

	public FragmentMePresenter(FragmentMeInterface fragmentMeInterface) {
		super();
		this.fragmentMeInterface = fragmentMeInterface;
	}
	
	/**
	 * 获取个人信息
	 * 
	 * @param pkey 用户id
	 */
	public void getInfo(String pkey) {
		
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(pkey);
		
		// The no-argument AsyncTaskUtils constructor is used here, so unlike the other presenters
		// no view is handed to the task.
		AsyncTaskUtils task = new AsyncTaskUtils() {
			
			@Override
			public void getResult(JSONArray jsonArray) {
				if (jsonArray != null && jsonArray.length()>0) {
					// All three values come from the first element read as a JSON object; a
					// missing key gives "" or 0 through optString and optInt.
					fragmentMeInterface.data(jsonArray.optJSONObject(0).optString("PHOTOPATH"),jsonArray.optJSONObject(0).optInt("notice"),jsonArray.optJSONObject(0).optString("aqb"));
				}else{
					fragmentMeInterface.failed();//获取失败
				}
			}
		};
		
		task.execute("com.telnorix.teacher.personcenter.QueryTeacherPhoto",jsonArray.toString());
	}
}
