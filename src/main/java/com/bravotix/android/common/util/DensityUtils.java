package com.bravotix.android.common.util;

import android.content.res.Resources;

/**
 * 屏幕密度换算工具类
 * 
 */
public class DensityUtils {

	/**
	 * dip转px, rounded to the nearest pixel.
	 */
	public static int dip2px(Resources res, float dpValue) {
		// Adding 0.5 before truncating rounds: 3dp at density 1.5 is 4.5 + 0.5 = 5px.
		return (int) (dpValue * res.getDisplayMetrics().density + 0.5f);
	}

}
