/*
 * String-only holder for one exchange record. Its fields are set together by the five-argument
 * constructor or one by one through setters. Nothing is parsed or validated, and fields never set
 * read as null, so callers must convert numeric or date values themselves.
 */
package com.telnorix.risk.model;

/**
 * 兑换记录
 */
public class RecordBean {
	public RecordBean(){}
	public RecordBean(String rNAME, String cASHNUMBER, String uSEAQB,
			String fLAG, String cASHDATETIME) {
		super();
		RNAME = rNAME;
		CASHNUMBER = cASHNUMBER;
		USEAQB = uSEAQB;
		FLAG = fLAG;
		CASHDATETIME = cASHDATETIME;
	}
	private String RNAME;
	private String CASHNUMBER;
	private String USEAQB;
	private String FLAG;
	private String CASHDATETIME;
	
	public String getRNAME() {
		return RNAME;
	}
	public void setRNAME(String rNAME) {
		RNAME = rNAME;
	}
	public String getCASHNUMBER() {
		return CASHNUMBER;
	}
	public void setCASHNUMBER(String cASHNUMBER) {
		CASHNUMBER = cASHNUMBER;
	}
	public String getUSEAQB() {
		return USEAQB;
	}
	public void setUSEAQB(String uSEAQB) {
		USEAQB = uSEAQB;
	}
	public String getFLAG() {
		return FLAG;
	}
	public void setFLAG(String fLAG) {
		FLAG = fLAG;
	}
	public String getCASHDATETIME() {
		return CASHDATETIME;
	}
	public void setCASHDATETIME(String cASHDATETIME) {
		CASHDATETIME = cASHDATETIME;
	}
	
	

}
