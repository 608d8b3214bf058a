/*
 * Callbacks the teacher registration presenter uses to report input errors, countdown ticks,
 * verification results and registration results to its view.
 */
package com.telnorix.risk.presenter.teacherreg;

import com.telnorix.risk.presenter.iml.BaseInterface;

public interface TeacherRegInerface extends BaseInterface{

	void inputError(int msg);

	void regFailed();

	void getVerification();

	void regSuccess();

	void timeFinish();

	void onTicker(String second);

	void CaptchaError();
	
	void phoneHasRegister();
}
