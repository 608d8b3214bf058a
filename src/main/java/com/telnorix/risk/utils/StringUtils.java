/*
 * Text helpers: reports which quote or backslash characters a string holds, renders a timestamp as
 * relative Chinese wording, and formats a millisecond duration as a clock.
 */
package com.telnorix.risk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtils {

	// 会破坏请求的字符及其名称
	private static final String[][] ILLEGAL_CHARACTERS = { { "'", "单引号" }, { "\"", "双引号" },
			{ "\\", "反斜杠" } };

	/**
	 * 检查非法字符
	 * 
	 * @return 合法时为空串，否则为所含非法字符的名称
	 */
	public static String checkIllegalCharacter(String sData) {
		String sResult = "";
		for (String[] illegal : ILLEGAL_CHARACTERS) {
			// sData must not be null. Each character found adds its name in table order, joined by
			// "、"; a string containing ' and \ gives "单引号、反斜杠".
			if (sData.contains(illegal[0])) {
				sResult += sResult.isEmpty() ? illegal[1] : "、" + illegal[1];
			}
		}
		return sResult;
	}

	/**
	 * 友好的时间显示：刚刚、x分钟前、x小时前、昨天、前天、x天前，更早的显示日期
	 * 
	 * @param sdate
	 *            yyyy-MM-dd HH:mm:ss
	 */
	public static String friendly_time(String sdate) {
		if (sdate == null) {
			return "";
		}
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdate);
		} catch (ParseException e) {
			// Text in any other format is returned unchanged.
			return sdate;
		}

		long now = System.currentTimeMillis();
		long minutes = (now - time.getTime()) / 60000;
		// A time in the future gives a negative difference and also lands here as "刚刚".
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Still today: whole hours by integer division, so 150 minutes gives "2小时前".
		if (time.getTime() >= today.getTimeInMillis()) {
			return minutes / 60 + "小时前";
		}
		// Days are counted back from today's midnight, plus one. 23:00 yesterday lies 1 hour
		// before midnight, so 0 + 1 = 1 gives "昨天". A time 2 days 5 hours before midnight gives 3,
		// "3天前". Beyond 10 days the date is shown.
		int days = (int) ((today.getTimeInMillis() - time.getTime()) / (24 * 3600 * 1000L)) + 1;
		if (days == 1) {
			return "昨天";
		}
		if (days == 2) {
			return "前天";
		}
		if (days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/**
	 * 播放时长：mm:ss，一小时以上为 hh:mm:ss
	 * 
	 * @param ms
	 *            毫秒
	 */
	public static String getVideoTimes(int ms) {
		// Cut to whole seconds: 3,725,000 ms is 3725 s, which gives "01:02:05"; 65,000 ms gives
		// "01:05".
		int seconds = ms / 1000;
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%02d:%02d", minutes, seconds);
	}
}
