package com.telnorix.risk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GuideHelp {
	private  String  VERSIONID ="";
	private Context context;
	public GuideHelp(String versionId,Context context){
		VERSIONID = versionId;
		this.context = context;
	}
	public String isShow(){
		String result = "false";
		String version_str = getLocalVersions();
		if(version_str == null || "".equalsIgnoreCase(version_str) || !version_str.equals(VERSIONID)){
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
		String VERSION = preferences.getString("VERSIONID", "");
		return VERSION;
		
	}
	
	private void setLocalVersions(){
		SharedPreferences preferences = context
				.getSharedPreferences("RISKVERSION",
						Context.MODE_PRIVATE);
		
		preferences.edit().putString("VERSIONID", VERSIONID).commit();
	}
	

}
