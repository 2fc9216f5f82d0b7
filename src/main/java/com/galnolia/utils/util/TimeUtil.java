/*
 * Parses server time strings into milliseconds and formats milliseconds for chat lists and video
 * lengths.
 */
package com.galnolia.utils.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化
 */
public class TimeUtil {

	/**
	 * "yyyy-MM-dd HH:mm:ss" 或毫秒数转为毫秒；无法解析时返回 0
	 */
	public static long getDate(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			try {
				// Text that does not match the date pattern is tried as a plain millisecond count;
				// anything else gives 0.
				return Long.parseLong(time.trim());
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	/**
	 * 时:分
	 */
	public static String getHourAndMin(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/**
	 * 聊天时间：今天只显示时分，昨天显示“昨天 时:分”，今年内显示月日，更早显示年月日
	 */
	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// Only meaningful within one calendar year, which is why the year is compared first; a
		// later time in the same year gives a negative count and falls to month-day format.
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
		} else if (days == 0) {
			return getHourAndMin(time);
		} else if (days == 1) {
			// A difference of exactly one day gets the yesterday label plus hour and minute.
			return "昨天 " + getHourAndMin(time);
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * 视频时长（秒）转为 分:秒
	 */
	public static String formetVideoTime(Integer seconds) {
		int s = seconds == null ? 0 : seconds;
		// Example: 125 gives "02:05"; minutes are not capped at 59, so 6000 gives "100:00".
		return String.format("%02d:%02d", s / 60, s % 60);
	}
}
