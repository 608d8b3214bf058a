/*
 * Stand-in for the AMap location SDK (com.amap.api.location.LocationManagerProxy), written for
 * this project. There is no location service here: each requestLocationData delivers one fix,
 * posted on the main looper, built from the static fields below (a test may set them first).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	/** The place the next fixes report (default: Dongcheng district, Beijing). */
	public static double latitude = 39.9288;
	public static double longitude = 116.4164;
	public static String cityCode = "010";
	public static String adCode = "110101";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
	}

	/**
	 * Delivers one fix and ignores minTime and minDistance, where AMap keeps sending fixes every
	 * minTime.
	 */
	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A listener removed before the fix arrives gets nothing.
				if (!listeners.contains(listener)) {
					return;
				}
				AMapLocation location = new AMapLocation(provider);
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				location.setCityCode(cityCode);
				location.setAdCode(adCode);
				location.setTime(System.currentTimeMillis());
				listener.onLocationChanged(location);
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destory() {
		listeners.clear();
		handler.removeCallbacksAndMessages(null);
	}
}
