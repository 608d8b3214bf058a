/*
 * Checks login input, sends it to LoginService through AsyncTaskUtils, and reports the reply to a
 * LoginInterface view. toLogin calls inputError and returns an empty string when the name fails
 * the phone check or the password fails the password check, and login then sends nothing. A reply
 * with at least one element counts as success, and its first element is passed on as the user
 * JSON. An empty reply means wrong credentials, and any exception while reading the reply becomes
 * netError.
 */
package com.telnorix.risk.presenter.login;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;

import org.json.JSONArray;

public class LoginPresenter {

	private LoginInterface loginInterface;

	public LoginPresenter(LoginInterface loginInterface) {
		super();
		this.loginInterface = loginInterface;
	}

	/**
	 * 校验登陆输入并构建请求数据
	 * 
	 * @param userName
	 * @param pwd
	 * @return 请求json,输入非法时为空串
	 */
	private String toLogin(String userName, String pwd) {

		// The default is "" rather than null, so login's isBlank check skips the request after any
		// input error.
		String json = "";
		// 密码或手机号码为空或非法
		if (StringUtils.isBlank(userName) || !CommonUtil.matchPhone(userName)) {

			this.loginInterface.inputError(R.string.usernameillegal);

		} else if (StringUtils.isBlank(pwd) || !CommonUtil.matchPwd(pwd)) {

			this.loginInterface.inputError(R.string.pwdillegal);

		} else {

			json = makeparams(userName, pwd);
		}

		return json;
	}
	
	/**
	 * 构建登陆所需数据
	 * 
	 */
	private String makeparams(String userName, String pwd){
		JSONArray jsonArray = new JSONArray();

		try {

			jsonArray.put(userName);
			jsonArray.put(pwd);
			// The request array is [userName, pwd, "1"].
			jsonArray.put("1");

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonArray.toString();
	}
	
	/**
	 * 登陆请求接口
	 * 
	 * @param userName
	 * @param pwd
	 * 
	 */
	public void login(String userName,String pwd){
		
		String params = toLogin(userName, pwd);
		
		if (!StringUtils.isBlank(params)) {
			
			AsyncTaskUtils asyncTaskUtils = new AsyncTaskUtils(loginInterface, 1) {
				
				@Override
				public void getResult(JSONArray jsonArray) {
					
					try {
						// A null reply throws here and is reported as netError, not as
						// loginFailed.
						if (jsonArray.length() > 0) {
							
							loginInterface.loginSuccess(jsonArray.getString(0));//登陆成功
						}else {
							loginInterface.loginFailed();//用户名或密码错误
						}
					} catch (Exception e) {
						loginInterface.netError();//服务请求错误
					}
					
					
				}
			};
			
			String requestName = "com.telnorix.common.LoginService";// 请求对应的RequestName
			String requestParams = params;// 请求json
			
			asyncTaskUtils.execute(requestName,requestParams);
		}
	}
	
	

	
}
