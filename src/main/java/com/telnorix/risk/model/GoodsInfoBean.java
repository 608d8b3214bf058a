/*
 * String-only holder for one exchangeable goods entry. The six-argument constructor fills every
 * field in one call, while the no-argument constructor leaves them null for filling through
 * setters. Amounts such as AQB and COUNT stay strings, so callers must parse them before doing
 * arithmetic.
 */
package com.telnorix.risk.model;

/**
 * 安奇币商品清单
 */
public class GoodsInfoBean {
	public GoodsInfoBean(){}
	public GoodsInfoBean(String aRID, String rNAME, String aQB,
			String iSMONEY, String cOUNT, String aRPATH) {
		super();
		ARID = aRID;
		RNAME = rNAME;
		AQB = aQB;
		ISMONEY = iSMONEY;
		COUNT = cOUNT;
		ARPATH = aRPATH;
	}
	//商品id
	private String ARID;
	//商品名称
	private String RNAME;
	//安Q币额度
	private String AQB;
	//是否充值
	private String ISMONEY;
	//商品总量
	private String COUNT;
	//商品图片地址
	private String ARPATH;
	
	public String getARID() {
		return ARID;
	}
	public void setARID(String aRID) {
		ARID = aRID;
	}
	public String getRNAME() {
		return RNAME;
	}
	public void setRNAME(String rNAME) {
		RNAME = rNAME;
	}
	public String getAQB() {
		return AQB;
	}
	public void setAQB(String aQB) {
		AQB = aQB;
	}
	public String getISMONEY() {
		return ISMONEY;
	}
	public void setISMONEY(String iSMONEY) {
		ISMONEY = iSMONEY;
	}
	public String getCOUNT() {
		return COUNT;
	}
	public void setCOUNT(String cOUNT) {
		COUNT = cOUNT;
	}
	public String getARPATH() {
		return ARPATH;
	}
	public void setARPATH(String aRPATH) {
		ARPATH = aRPATH;
	}
	
}
