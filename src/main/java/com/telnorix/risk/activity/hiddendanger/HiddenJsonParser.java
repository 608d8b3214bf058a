package com.telnorix.risk.activity.hiddendanger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the reply envelope of the hiddenRectify actions: a one-element array
 * [{"errcode":"0","resp":"<JSON array text>"}]. JsonParser returns the errcode and keeps the resp
 * array for getValue; the value is static, so it belongs to the last reply parsed.
 */
public class HiddenJsonParser {

	private static JSONArray mValue = new JSONArray();

	/**
	 * 解析返回数据
	 * 
	 * @param jsonArray
	 *            服务器返回的 json 数组
	 * @return errcode, 0 为成功; 没有返回或格式不对为 HiddenHttpKit.ERROR_SYS
	 */
	public static int JsonParser(JSONArray jsonArray) {
		// The previous value is dropped first, so a failed reply never hands on old data.
		mValue = new JSONArray();
		if (jsonArray == null || jsonArray.length() == 0) {
			return HiddenHttpKit.ERROR_SYS;
		}
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			// errcode arrives as a string. A missing or non-numeric value throws and ends in
			// ERROR_SYS.
			int errcode = Integer.parseInt(jsonObject.getString("errcode"));
			if (errcode == HiddenHttpKit.SUCCESS) {
				// optString gives "" when resp is missing, so the length check also covers that
				// case.
				String resp = jsonObject.optString("resp");
				// A reply without data (e.g. after a send) is an empty list.
				if (resp.trim().length() > 0) {
					// A resp that is not a JSON array throws. mValue stays empty and ERROR_SYS is
					// returned.
					mValue = new JSONArray(resp);
				}
			}
			return errcode;
		} catch (Exception e) {
			e.printStackTrace();
			return HiddenHttpKit.ERROR_SYS;
		}
	}

	/**
	 * 获取上一次解析的数据列表
	 */
	public static JSONArray getValue() {
		return mValue;
	}
}
