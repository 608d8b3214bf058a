package com.telnorix.risk.presenter.personcenter;

/**
 * Callbacks for the personal centre header data.
 */
public interface FragmentMeInterface {

	/**
	 * 个人信息
	 * @param photopath
	 * @param notice
     * @param aqb
     */
	public void data(String photopath, int notice, String aqb);
	
	/**
	 * 返回失败
	 *  
	 */
	public void failed();

}
