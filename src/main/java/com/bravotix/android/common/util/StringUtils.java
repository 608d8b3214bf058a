package com.bravotix.android.common.util;

/**
 * 字符串工具类
 * 
 */
public class StringUtils {

	/**
	 * True for null, "" and a string of whitespace only.
	 */
	public static boolean isBlank(String str) {
		// trim strips only chars up to U+0020, so a string holding just a no-break space counts as
		// not blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True for null and "" only; whitespace counts as content.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Null-safe equals: two nulls are equal, a null and a string are not.
	 */
	public static boolean isEquals(String actual, String expected) {
		return actual == null ? expected == null : actual.equals(expected);
	}

	/**
	 * 手机号码校验: 11 digits starting with 1, the same rule as the app's inline checks
	 * (length 11 and starts with "1").
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// matches must cover the whole string, so a leading "+", spaces or separators make it
		// fail.
		return phoneNumber != null && phoneNumber.matches("1\\d{10}");
	}

	/**
	 * null becomes "", anything else is returned unchanged.
	 */
	public static String nullStrToEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Parses obj.toString() as an int; null, blank or non-numeric text gives 0.
	 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			// Surrounding spaces are allowed and a leading "+" parses. Decimals such as "3.5" and
			// values outside the int range give 0.
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
