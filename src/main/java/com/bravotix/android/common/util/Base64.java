package com.bravotix.android.common.util;

/**
 * Base64编码: standard alphabet with padding and no line breaks.
 * 
 */
public class Base64 {

	public static String encode(byte[] data) {
		// NO_WRAP gives a single line with no newlines, unlike DEFAULT.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

}
