/*
 * Callbacks for a profile edit view: the outcome of a name change (success with the new name,
 * repeat, bad input, failure) and of a photo upload.
 */
package com.telnorix.risk.presenter.personcenter;

import com.telnorix.risk.presenter.iml.BaseInterface;

public interface SubmitInterface extends BaseInterface{
	
	/**
	 * 修改昵称重复
	 * 
	 */
	public void nicknameRepeat();
	
	/**
	 * 成功
	 * 
	 */
	public void success(String nicknamer);
	
	/**
	 * 入参不合法
	 * 
	 */
	public void illegalParameter();
	
	/**
	 * 上传图片失败
	 * 
	 */
	public void uploadFailed();
	
	/**
	 * 上传图片成功
	 * 
	 */
	public void uploadSuccess(String path);
	
	/**
	 * 失败
	 * 
	 */
	public void failed();
	
}
