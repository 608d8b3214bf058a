package com.telnorix.risk.presenter.findpwd;

import com.telnorix.risk.presenter.iml.BaseInterface;

/**
 * Callbacks for the forgot-password screen; ForgetPWDPresenter drives them from input checks, the
 * countdown and the two service replies.
 */
public interface ForgetPWDInerface  extends BaseInterface{
	
	/**
	 * 获取验证码
	 * */
	public void getVerification();
	
	/**
	 * 输入错误(空、非法等等)
	 * 
	 * param: msg,错误信息的id
	 */
	public void inputError(int msg);
	
	/**
	 * 验证码过期
	 */
	public void CaptchaError();
	
	/**
	 * 该手机号未注册
	 */
	public void phoneNotRegister();
	
	/**
	 * 倒计时
	 * param second 剩余秒数
	 */
	public void onTicker(String second);
	
	/**
	 * 倒计时结束
	 */
	public void timeFinish();
	
	/**
	 * 修改失败
	 */
	public void findFailed();
	
	/**
	 * 修改成功
	 */
	public void findSuccess();
}
