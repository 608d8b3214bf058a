/*
 * Sends the hidden-danger requests (type updates, list pages, identification, rectification and
 * rectified-record queries) and reports each reply through one callback. Every public request
 * method builds a JSON array holding one parameter object and starts an AsyncTaskUtils with a
 * service name and the serialised array. Each reply is routed through handleResponse, which calls
 * hiddenHttpSucc with the parsed value on SUCCESS and hiddenHttpFail with the code otherwise. The
 * callback must be set with setOnListenerHiddenHttpCallback before any reply arrives, and all
 * requests made through one instance share that callback.
 */
package com.telnorix.risk.activity.hiddendanger;

import com.telnorix.risk.model.hiddendanger.hiddenRectifyModel;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiddenHttpKit {
	
	/**
	 * Error codes that the server response can carry; handleResponse passes the code it parses to
	 * hiddenHttpFail.
	 */
	public final static int SUCCESS = 0;
	public final static int ERROR_SYS = 999999;
	public final static int PARAM_ERROR = 100001;
	public final static int DB_ERROR = 100002;	
	public final static int REPEATE_ERROR = 100003;
	
	private final int TYPE_HIDDEN = 0;
	private final int TYPE_UNHIDDEN = 4;
	private final int TYPE_MUSIC = 1;
	private final int TYPE_PICTURE = 2;
	
	/**
	 * Supplies the orgid, and for some requests the userid and username, that are put into the
	 * parameters.
	 */
	private UserInfo mUserInfo = null;
	private final String mHiddenTypeServer = "com.telnorix.teacher.hiddenRectify.HiddenTypeUpdateAction";
	private final String mRectifyService = "com.telnorix.teacher.hiddenRectify.GetHDRectifyDataAction";
	private final String mIdentifyService = "com.telnorix.teacher.hiddenRectify.HiddenIdentifyAction";
	private final String mRectifingService = "com.telnorix.teacher.hiddenRectify.HiddenRectifingAction";
	private final String mRectifiedService = "com.telnorix.teacher.hiddenRectify.HiddenRectifiedAction";
	
	/**
	 * One listener for every request type, so callers must tell replies apart themselves, for
	 * example through mReplyHtype.
	 */
	hiddenHttpCallBack mCallback = null;
	/**
	 * The htype of the list request (getHDDatasFromNet) whose reply is being handed to the callback.
	 */
	public int mReplyHtype;

	public HiddenHttpKit(UserInfo userInfo) {
		this.mUserInfo = userInfo;
	}
	
	public void setOnListenerHiddenHttpCallback(hiddenHttpCallBack cb) {
		mCallback = cb;
	}
	
	/**
     * 更新隐患类别
     */
    public void UpdateTypeDatas(String htname){
    	JSONArray params = new JSONArray();
		
		try {
			JSONObject jsonObjectParam = new JSONObject();
			jsonObjectParam.put("orgid", mUserInfo.getOrgid());
			// Both this method and getHiddenDangerType call mHiddenTypeServer; the actiontype
			// value, 0 here and 2 there, is what tells the two requests apart.
			jsonObjectParam.put("actiontype",0);
			jsonObjectParam.put("htname",htname);
			params.put(jsonObjectParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncTaskUtils(){
			@Override
			public void getResult(JSONArray jsonArray) {
				handleResponse(jsonArray);
			}
		}.execute(mHiddenTypeServer,params.toString());
    }
    
	public void getHDDatasFromNet (int htype, int currentPage) {
		JSONArray params = new JSONArray();
		try {
			JSONObject jsonObjectParam = new JSONObject();

			jsonObjectParam.put("orgid", mUserInfo.getOrgid());
			jsonObjectParam.put("userid", mUserInfo.getUserid());
			jsonObjectParam.put("currentPage", currentPage);
			jsonObjectParam.put("htype", htype);
			params.put(jsonObjectParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new AsyncTaskUtils(){
			@Override
			public void getResult(JSONArray jsonArray) {
				// Set before handleResponse so the success or failure callback can read which
				// htype this page belongs to.
				mReplyHtype = htype;
				handleResponse(jsonArray);
			}
		}.execute(mRectifyService,params.toString());
		
	}
   
    
    /**
     * 获取隐患类别
     */
    public void getHiddenDangerType(){
		
		JSONArray params = new JSONArray();
		
		try {
			JSONObject jsonObjectParam = new JSONObject();
			jsonObjectParam.put("orgid", mUserInfo.getOrgid());
			jsonObjectParam.put("actiontype",2);
			params.put(jsonObjectParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncTaskUtils(){
			@Override
			public void getResult(JSONArray jsonArray) {
				handleResponse(jsonArray);
			}
		}.execute(mHiddenTypeServer,params.toString());
	}
    
    /**
     * 发送隐患识别
     */
    public void SendHiddenIdentify(int htype,String hid,String uhiddencontent,String name,String userid,String htid) {
		JSONArray params = new JSONArray();
		try {
			JSONObject jsonObjectParam = new JSONObject();		
			jsonObjectParam.put("orgid", mUserInfo.getOrgid());
			jsonObjectParam.put("hid", hid);
			// For TYPE_UNHIDDEN the content and the current user's name and id are sent; every other
			// type sends the given name, user id and htid instead.
			if(htype==this.TYPE_UNHIDDEN){
				jsonObjectParam.put("htcontent", uhiddencontent);
				jsonObjectParam.put("responUserName", mUserInfo.getUsername());
				jsonObjectParam.put("userid", mUserInfo.getUserid());
			}else{
				jsonObjectParam.put("responUserName", name);
				jsonObjectParam.put("userid", userid);
				jsonObjectParam.put("htid", htid);
			}		
			// htype is sent in both cases, so the server receives the same value the branch above
			// was chosen on.
			jsonObjectParam.put("htype", htype);
			params.put(jsonObjectParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new AsyncTaskUtils(){
			@Override
			public void getResult(JSONArray jsonArray) {
				handleResponse(jsonArray);
			}
		}.execute(mIdentifyService,params.toString());
	}
    
    public void SendHiddenRectify(String hid, String gid, 
			String grecord, ArrayList<hiddenRectifyModel> arrayRids) {
		
		JSONArray params = new JSONArray();
		JSONArray ridsparams = new JSONArray();
		try {
			JSONObject jsonObjectParam = new JSONObject();
			
			jsonObjectParam.put("hid", hid);
			jsonObjectParam.put("gid", gid);
			// The timestamp is taken on the device when the request is built, not when the server
			// receives it.
			jsonObjectParam.put("gdatetime", CommonUtil.getNowTime());
			jsonObjectParam.put("grecord", grecord);
			
			// An empty list still sends "rids" as an empty array.
			for (int i = 0; i < arrayRids.size(); i++) {
				JSONObject ridParam = new JSONObject();
				hiddenRectifyModel rc = arrayRids.get(i);
				ridParam.put("rid", rc.rid);
				ridParam.put("rpath", rc.rpath);
				// Every attachment is sent as a picture.
				ridParam.put("rtype", TYPE_PICTURE);
				ridsparams.put(ridParam);
			}
			jsonObjectParam.put("rids", ridsparams);
			
			params.put(jsonObjectParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new AsyncTaskUtils(){
			@Override
			public void getResult(JSONArray jsonArray) {
				handleResponse(jsonArray);
			}
		}.execute(mRectifingService,params.toString());
		
	}
    
	public void getRectifyDatasFromNet (String gid) {
		JSONArray params = new JSONArray();
		try {
			JSONObject jsonObjectParam = new JSONObject();

			jsonObjectParam.put("gid", gid);
			params.put(jsonObjectParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new AsyncTaskUtils(){
			@Override
			public void getResult(JSONArray jsonArray) {
				handleResponse(jsonArray);
			}
		}.execute(mRectifiedService,params.toString());
		
	}
    private void handleResponse (JSONArray jsonArray) {
    	try {
			// The result is compared with the codes above; a failure code goes to hiddenHttpFail
			// unchanged.
			int errcode = HiddenJsonParser.JsonParser(jsonArray);
			if (errcode == SUCCESS) {
				// On success the parser's value replaces the raw reply, and that value is what
				// hiddenHttpSucc receives.
				jsonArray = HiddenJsonParser.getValue();
				mCallback.hiddenHttpSucc(jsonArray);			
			}else{
				mCallback.hiddenHttpFail(errcode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	
    
    }
 
	  
	
    /**
     * Implemented by the screen that uses this kit; exactly one of the two methods is called for
     * each reply that handleResponse finishes without an exception.
     */
    public interface hiddenHttpCallBack{ 
    	void hiddenHttpSucc(JSONArray jArray);  
        void hiddenHttpFail(int errorcode);
    } 


}
