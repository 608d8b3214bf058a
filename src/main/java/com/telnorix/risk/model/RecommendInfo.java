/*
 * String-only record of one organisation entry, filled either by setters or by the constructor.
 * Two getters substitute "0" for a blank value, so display code gets a number-like string instead
 * of a blank one.
 */
package com.telnorix.risk.model;

import com.bravotix.android.common.util.StringUtils;

/**
 * 爱奇币记录
 */
public class RecommendInfo{
	public RecommendInfo(){}
	public RecommendInfo( String oRGID,String oRGNAME, String rEGDATETIME,
			String iSCAST, 	String cHILDCOUNT, String jS, 
			String uNIT, String cASEAQB) {
		super();
		ORGID = oRGID;
		ORGNAME = oRGNAME;
		REGDATETIME = rEGDATETIME;
		ISCAST = iSCAST;
		CHILDCOUNT = cHILDCOUNT;
		JS = jS;
		CASEAQB = cASEAQB;
	}
		private String ORGID;
		private String ORGNAME;
		private String REGDATETIME;
		private String ISCAST;
		private String CHILDCOUNT;
		private String JS;
		private String CASEAQB;
		
	public String getORGID() {
		return ORGID;
	}
	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}
	public String getORGNAME() {
		return ORGNAME;
	}
	public void setORGNAME(String oRGNAME) {
		ORGNAME = oRGNAME;
	}
	public String getREGDATETIME() {
		return REGDATETIME;
	}
	public void setREGDATETIME(String rEGDATETIME) {
		REGDATETIME = rEGDATETIME;
	}
	/**
	 * A value that StringUtils.isBlank reports as blank reads as "0". Other values pass through
	 * unchanged, even non-numeric ones.
	 */
	public String getISCAST() {
		return StringUtils.isBlank(ISCAST)?"0":ISCAST;
	}
	public void setISCAST(String iSCAST) {
		ISCAST = iSCAST;
	}
	/**
	 * Same blank-to-"0" rule as getISCAST, while the remaining getters return null when unset.
	 */
	public String getCHILDCOUNT() {
		return StringUtils.isBlank(CHILDCOUNT)?"0":CHILDCOUNT;
	}
	public void setCHILDCOUNT(String cHILDCOUNT) {
		CHILDCOUNT = cHILDCOUNT;
	}
	public String getJS() {
		return JS;
	}
	public void setJS(String jS) {
		JS = jS;
	}
	public String getCASEAQB() {
		return CASEAQB;
	}
	public void setCASEAQB(String cASEAQB) {
		CASEAQB = cASEAQB;
	}
	

}
