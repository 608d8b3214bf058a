/*
 * Runs the forgotten-password flow for a ForgetPWDInerface view. It checks the input, sends an SMS
 * code request and a password reset request through AsyncTaskUtils, and reports each result back
 * through the view's callbacks. getVerification checks the phone number, creates a single
 * 60-second TimeCount the first time it is needed, then tells the view and starts the countdown
 * before it sends the request. findNow checks the phone, code and password in that order and hands
 * the JSON string to reset. reset sends nothing when StringUtils.isBlank reports that string
 * blank. The countdown is shared with the code reply handler, which cancels it when the number is
 * unregistered or the reply cannot be read.
 */
package com.telnorix.risk.presenter.findpwd;

import android.os.CountDownTimer;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;

import org.json.JSONArray;

public class ForgetPWDPresenter {
	
	private ForgetPWDInerface forgetInterface;
	private TimeCount time;
	
	public ForgetPWDPresenter(ForgetPWDInerface forgetPWDInerface) {
		super();
		this.forgetInterface = forgetPWDInerface;
	}
	
	/**
	 * 获取验证码的入口
	 * 
	 * @param phoneNo (String)
	 */
	public void getVerification(String phoneNo){
		
		// verificationParams has already called inputError when it returns null, so the check
		// below only needs to skip the timer and the request.
		JSONArray json = verificationParams(phoneNo);// 请求参数json
		
		if (json!=null&&json.length()>0) {
			if (time == null) {
				// The timer runs for 60 000 ms in total and ticks every 1 000 ms, so the view sees
				// the seconds count down once a second.
				time = new TimeCount(60*1000, 1000);
			}
			
			sendVerification(json);
		}
	}

	/**
	 * 将短信验证码任务发起给异步线程 
	 * 
	 * @param jsonArray
	 */
	private void sendVerification(JSONArray jsonArray) {
		
		// The view is told and the countdown starts before the request is sent, so the countdown
		// runs while the reply is still pending.
		forgetInterface.getVerification();
		time.start();
		
		AsyncTaskUtils asyncTaskUtils = new AsyncTaskUtils(forgetInterface, 2) {
			
			@Override
			public void getResult(JSONArray jsonArray) {
				
				
				try {
					// Only a first element equal to "2" is handled here: the view is told and the
					// countdown is stopped. Any other reply leaves the countdown running until
					// onFinish.
					if (jsonArray.getString(0).equals("2")) {//该号码未注册
						
						forgetInterface.phoneNotRegister();
						// timeFinish is called directly because CountDownTimer.cancel does not
						// call onFinish.
						forgetInterface.timeFinish();//获取验证码完毕
	                    time.cancel();//倒计时结束
						return;
					}
				} catch (Exception e) {
					// A null or empty reply ends up here, since reading element 0 throws; the view
					// gets findFailed and the countdown stops.
					e.printStackTrace();
					forgetInterface.findFailed();//网络异常
					forgetInterface.timeFinish();
                    time.cancel();
				}
			}
		};
		
		String requestName = "com.telnorix.common.SendCaptchaService";// 请求对应的RequestName
		String requestParams = jsonArray.toString();// 请求json
		
		asyncTaskUtils.execute(requestName,requestParams);
	}
	
	/**
	 * 短信验证码请求数据构建
	 * 
	 * @param phoneNo
	 * @return json
	 */
	private JSONArray verificationParams(String phoneNo) {

		JSONArray json = null;

		if (StringUtils.isBlank(phoneNo)
				|| !StringUtils.isPhoneNumberValid(phoneNo)) {// 号码不合法

			this.forgetInterface.inputError(R.string.usernameillegal);//非法手机号

		} else {
			json = new JSONArray();

			try {
				
				json.put(phoneNo);
				// The request array is [phoneNo, "3"].
				json.put("3");

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		
		return json;
	}
	
	/**
	 * 校验用户数据(id、密码、验证名)
	 * 
	 * @param phoneNum id
	 * @param verification 验证码
	 * @param pwd 密码
	 * @return (String)json || null
	 */
	private String toForget(String phoneNum,String verification,String pwd) {
		
		String params = null;
		// The checks run in order, and only the first one that fails reports its message; params
		// then stays null.
		if (StringUtils.isBlank(phoneNum)
				|| !StringUtils.isPhoneNumberValid(phoneNum)) {// 号码不合法

			this.forgetInterface.inputError(R.string.usernameillegal);
		} else if (StringUtils.isBlank(verification)) {// 校验码为空
			this.forgetInterface.inputError(R.string.verificationisnull);

		} else if (StringUtils.isBlank(pwd) || !CommonUtil.matchPwd(pwd)) {

			this.forgetInterface.inputError(R.string.pwdillegal);

		} else {

			params = makeParams(phoneNum,verification,pwd);
		}

		return params;
	}
	
	/**
	 * 构建修改密码服务所需数据
	 * 
	 * @param phoneNum id
	 * @param verification 验证码
	 * @param pwd 密码
	 * @return JSONArray json
	 */
	private String makeParams(String phoneNum,String verification,String pwd) {

		// The order sent is [phone, password, code, "3"], so the password comes before the code,
		// unlike the parameter order.
		JSONArray json = new JSONArray();
		json.put(phoneNum);
		json.put(pwd);
		json.put(verification);
		json.put("3");

		return json.toString();
	}
	
	/**
	 * 提交修改密码
	 * 
	 * param：String params,请求所需数据
	 */
	public void reset(String params) {
		
		if (StringUtils.isBlank(params)) {
			return;
		} 
		
		AsyncTaskUtils asyncTaskUtils = new AsyncTaskUtils(forgetInterface,1) {
			
			@Override
			public void getResult(JSONArray jsonArray) {
				
				try {

					// -1 maps to CaptchaError, any positive value to findSuccess, and 0 or any
					// other negative value to findFailed. A missing or non-numeric element throws
					// and also ends in findFailed.
					int result = jsonArray.getInt(0);
					
					if (result == -1){// 验证码过期
						forgetInterface.CaptchaError();
					}else if (result > 0) {
						forgetInterface.findSuccess();
					}else {
						forgetInterface.findFailed();
					}
				} catch (Exception e) {
					forgetInterface.findFailed();//逻辑异常,网络异常
				}
			}
		};
		
		String requestName = "com.telnorix.common.ResetPasswordService";// 请求对应的RequestName
		String requestParams = params;// 请求json
		
		asyncTaskUtils.execute(requestName,requestParams);
	}
	
	/**
	 * 找回密码
	 * 
	 * @param phoneNum phoneNum
	 * @param verification 验证码
	 * @param pwd 密码
	 */
	public void findNow(String phoneNum,String verification,String pwd){
		
		String params=toForget(phoneNum,verification,pwd);
		
		reset(params);//发起请求
	}
	
	/**
	 * 验证码倒计时
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			forgetInterface.timeFinish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining time, for example 59 400 ms is shown as
			// "59".
			forgetInterface.onTicker((millisUntilFinished / 1000)+"");
		}
	}
}
