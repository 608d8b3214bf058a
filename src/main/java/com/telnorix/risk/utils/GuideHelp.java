/*
 * Tells whether a guide should be shown for a version id by comparing it with the id stored in the
 * private RISKVERSION preferences. A missing or different stored id gives "true" and records the
 * new id, so later calls with the same id give "false". Results are strings, not booleans.
 */
package com.telnorix.risk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GuideHelp {
	private  String  versionId ="";
	private Context context;
	public GuideHelp(String versionId,Context context){
		this.versionId = versionId;
		this.context = context;
	}
	public String isShow(){
		String result = "false";
		String localVersion = getLocalVersions();
		if(localVersion == null || "".equalsIgnoreCase(localVersion) || !localVersion.equals(versionId)){
			result = "true";
			setLocalVersions();
		}
		return result;
	}
	//获取本地存储信息
	private String getLocalVersions(){
		SharedPreferences preferences = context
				.getSharedPreferences("RISKVERSION",
						Context.MODE_PRIVATE);
		return preferences.getString("VERSIONID", "");
		
	}
	
	private void setLocalVersions(){
		SharedPreferences preferences = context
				.getSharedPreferences("RISKVERSION",
						Context.MODE_PRIVATE);
		
		preferences.edit().putString("VERSIONID", versionId).commit();
	}
	

}
