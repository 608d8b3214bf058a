/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation), written for this
 * project. A Location that also carries the city code and the district (ad) code.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private String cityCode = "";
	private String adCode = "";
	/**
	 * Always success here, where AMap reports each fix's real error.
	 */
	private final AMapLocException exception = new AMapLocException(0, "success");

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
