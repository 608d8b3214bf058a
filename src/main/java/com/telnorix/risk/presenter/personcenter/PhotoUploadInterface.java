/*
 * Upload result callbacks, success and failure, added to the loading callbacks of BaseInterface.
 */
package com.telnorix.risk.presenter.personcenter;

import com.telnorix.risk.presenter.iml.BaseInterface;

public interface PhotoUploadInterface extends BaseInterface {
	
	/**
	 * 上传失败
	 * 
	 */
	public void uploadFailed();
	
	/**
	 * 上传成功
	 * 
	 */
	public void uploadSuceess();
	
}
