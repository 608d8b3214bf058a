/*
 * Validates teacher registration input, asks a remote service to send a verification code to a
 * phone number, and submits the registration, reporting each outcome through the view callbacks.
 * Requesting a code starts a 60-second countdown that ticks to the view once a second. The
 * countdown is cut short when the service says the phone is already registered or the request
 * fails. Registration runs through toReg, which checks fields and builds the payload, and then
 * reg, which sends it only when building succeeded.
 */
package com.telnorix.risk.presenter.teacherreg;

import android.os.CountDownTimer;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherRegPresenter {

	private TeacherRegInerface regInterface;
	/**
	 * Created on the first code request and reused by later requests.
	 */
	private TimeCount time;
	/**
	 * Put into the registration payload; null until setid is called.
	 */
	private String orgid, classid;

	public TeacherRegPresenter(TeacherRegInerface regInterface) {
		this.regInterface = regInterface;
	}

	public void getVerification(String phoneNo) {

		JSONArray json = verificationParams(phoneNo);

		if (json != null && json.length() > 0) {

			// 60000 ms in 1000 ms steps gives a 60-second countdown with one tick per second.
			if (this.time == null)
				this.time = new TimeCount(60000, 1000);

			sendVerification(json);
		}
	}

	private void sendVerification(JSONArray jsonArray) {

		// The countdown starts before the request, so the view counts down while the service is
		// still answering.
		time.start();
		regInterface.getVerification();

		new AsyncTaskUtils(regInterface, 2) {

			@Override
			public void getResult(JSONArray json) {

				
				try {
					// A null reply from a failed call makes getString throw and ends in the catch
					// below; any state other than "2" leaves the countdown running.
					String state = json.getString(0);
					if (state.equals("2")) {
						regInterface.phoneHasRegister();
						regInterface.timeFinish();
						time.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
					regInterface.regFailed();
					regInterface.timeFinish();
					time.cancel();
				}
			}
		}.execute("com.telnorix.common.SendCaptchaService", jsonArray.toString());
	}

	private JSONArray verificationParams(String phoneNo) {

		JSONArray jsonArray = null;
		// On a bad number the error is reported and null is returned, which getVerification treats
		// as nothing to send.
		if (StringUtils.isBlank(phoneNo) || !StringUtils.isPhoneNumberValid(phoneNo))
			regInterface.inputError(R.string.usernameillegal);

		else {

			jsonArray = new JSONArray();

			try {
				jsonArray.put(phoneNo);
				// The request arguments are [phone, "1"].
				jsonArray.put("1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	public void setid(String orgid, String classid) {
		this.orgid = orgid;
		this.classid = classid;
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			regInterface.timeFinish();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Whole seconds left, e.g. 45300 ms gives "45".
			regInterface.onTicker(millisUntilFinished / 1000 + "");
		}
	}

	private String toReg(String truename, String phone, String verification, String pwd) {

		String params = null;

		// Fields are checked in this order and only the first failure is reported; a null return
		// means reg sends nothing.
		if (StringUtils.isBlank(truename)) {
			regInterface.inputError(R.string.nameillegal);
		} else if (StringUtils.isBlank(phone) || !StringUtils.isPhoneNumberValid(phone)) {
			regInterface.inputError(R.string.usernameillegal);
		} else if (StringUtils.isBlank(verification)) {
			regInterface.inputError(R.string.verificationisnull);
		} else if (StringUtils.isBlank(pwd) || !CommonUtil.matchPwd(pwd)) {
			regInterface.inputError(R.string.pwdillegal);

		} else {
			params = makeParams(truename, phone, verification, pwd);
		}

		return params;

	}

	private String makeParams(String truename, String phone, String verification, String pwd) {
		JSONArray jsonParams = new JSONArray();

		JSONObject jo = new JSONObject();

		try {
			// Produces a one-element array such as [{"username":...,"verifycode":...}].
			jo.put("username", truename);
			jo.put("phone", phone);
			jo.put("password", pwd);
			jo.put("orgid", orgid);
			jo.put("classid", classid);
			jo.put("verifycode", verification);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonParams.put(jo);
		return jsonParams.toString();
	}

	public void reg(String json) {

		// A null or blank string, which toReg returns after a validation error, stops here with no
		// request.
		if (StringUtils.isBlank(json))
			return;

		// Type 1 makes AsyncTaskUtils dismiss the loading dialog before getResult runs.
		new AsyncTaskUtils(regInterface, 1) {

			@Override
			public void getResult(JSONArray json) {

				try {
					// A null reply throws here and, like any state other than the two below, ends
					// in regFailed.
					String state = json.getString(0);
					if ("CODE ERROR".equals(state)) {
						regInterface.CaptchaError();
					} else if ("SUCCESS".equals(state)) {
						regInterface.regSuccess();
					} else {
						regInterface.regFailed();
					}
				} catch (Exception e) {
					regInterface.regFailed();
				}
			}
		}.execute("com.telnorix.teacher.user.TeacherRegisterBySelfService", json);

	}

	public void reg(String truename, String phone, String verification, String pwd) {

		String params = toReg(truename, phone, verification, pwd);

		reg(params);

	}

}
