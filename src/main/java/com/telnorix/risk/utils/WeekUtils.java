/*
 * Converts between number strings and Chinese labels for numerals, weekday names and numbered
 * periods. Each method compares the input with exact string literals and returns "" when nothing
 * matches; a null argument throws NullPointerException.
 */
package com.telnorix.risk.utils;

public class WeekUtils {

	public static int NUMBER = 10;

	/**
	 * Covers "1" to "10"; for example, " 3 " is trimmed to "3" and gives "三", while "03" or "11"
	 * gives "".
	 */
	public static String week_DiagitalToChinese(String Diagital_number) {
		String result = "";

		Diagital_number = Diagital_number.trim();

		if (Diagital_number.equals("1")) {
			result = "一";
		} else if (Diagital_number.equals("2")) {
			result = "二";
		} else if (Diagital_number.equals("3")) {
			result = "三";
		} else if (Diagital_number.equals("4")) {
			result = "四";
		} else if (Diagital_number.equals("5")) {
			result = "五";
		} else if (Diagital_number.equals("6")) {
			result = "六";
		} else if (Diagital_number.equals("7")) {
			result = "七";
		} else if (Diagital_number.equals("8")) {
			result = "八";
		} else if (Diagital_number.equals("9")) {
			result = "九";
		} else if (Diagital_number.equals("10")) {
			result = "十";
		}

		return result;
	}

	/**
	 * The reverse covers only 一 to 五 and does not trim, so "六" or " 一" gives "".
	 */
	public static String week_ChineseToDiagital(String Chinese_number) {

		String result = "";

		if (Chinese_number.equals("一")) {
			result = "1";
		} else if (Chinese_number.equals("二")) {
			result = "2";
		} else if (Chinese_number.equals("三")) {
			result = "3";
		} else if (Chinese_number.equals("四")) {
			result = "4";
		} else if (Chinese_number.equals("五")) {
			result = "5";
		}

		return result;
	}

	/**
	 * Matching is exact with no trimming, so any other spelling gives "".
	 */
	public static String week_dayNameToDiagital(String name) {
		String result = "";

		// Each day maps to its own number, Monday "1" to Sunday "7"
		if (name.equals("周一")) {
			result = "1";
		} else if (name.equals("周二")) {

			result = "2";

		} else if (name.equals("周三")) {

			result = "3";

		} else if (name.equals("周四")) {

			result = "4";

		} else if (name.equals("周五")) {

			result = "5";

		} else if (name.equals("周六")) {

			result = "6";

		} else if (name.equals("周日")) {

			result = "7";

		}

		return result;

	}

	/**
	 * Maps 第一节 to 第十节 to "1" to "10", e.g. "第三节" gives "3"; any other text, including surrounding
	 * spaces, gives "".
	 */
	public static String week_NobeNumberToDiagital(String name) {
		String result = "";

		if (name.equals("第一节")) {
			result = "1";
		} else if (name.equals("第二节")) {
			result = "2";
		} else if (name.equals("第三节")) {
			result = "3";
		} else if (name.equals("第四节")) {
			result = "4";
		} else if (name.equals("第五节")) {
			result = "5";
		} else if (name.equals("第六节")) {
			result = "6";
		} else if (name.equals("第七节")) {
			result = "7";
		} else if (name.equals("第八节")) {
			result = "8";
		} else if (name.equals("第九节")) {
			result = "9";
		} else if (name.equals("第十节")) {
			result = "10";
		}

		return result;
	}

}
