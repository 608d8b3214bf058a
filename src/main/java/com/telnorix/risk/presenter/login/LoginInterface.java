package com.telnorix.risk.presenter.login;

import com.telnorix.risk.presenter.iml.BaseInterface;

/**
 * Callbacks for the login screen, covering input errors, rejected credentials and request errors.
 */
public interface LoginInterface  extends BaseInterface{

	/**
	 * 登陆成功
	 * 
	 * @param userJson 用户信息
	 */
    public void  loginSuccess(String userJson);
    
    /**
	 * 登陆失败(用户名或密码错误)
	 */
    public void  loginFailed();
    
    /**
	 * 输入错误(用户名或密码为空或非法)
	 * 
	 * param: msg,错误信息的id
	 */
    public void  inputError(int msg);
    
    /**
	 * 服务请求异常(网络或逻辑失败)
	 */
    public void  netError();

}
