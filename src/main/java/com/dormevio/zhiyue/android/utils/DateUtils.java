/*
 * Formats millisecond timestamps into fixed patterns or a relative label, and parses date strings
 * back into milliseconds. Each call builds its own SimpleDateFormat with Locale.CHINA and the
 * default time zone. expire builds on genDayMaxMillis, which builds on genTimeMillis.
 */
package com.dormevio.zhiyue.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间的显示和解析，时间都是毫秒
 */
public class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String format(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/** yyyy-MM-dd HH:mm */
	public static String dateFormat(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** yyyy-MM-dd */
	public static String dateFormat1(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** MM-dd HH:mm */
	public static String dateFormat2(long time) {
		return format("MM-dd HH:mm", time);
	}

	/**
	 * 相对现在的友好显示：刚刚、几分钟前、几小时前、昨天、今年的月日、往年的年月日
	 */
	public static String friendDate(long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		// A time in the future gives a negative diff and so also shows as "刚刚".
		if (diff < MINUTE)
			return "刚刚";
		if (diff < HOUR)
			return diff / MINUTE + "分钟前";
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Reached only when at least an hour has passed and time is still after today's midnight;
		// hours are truncated.
		if (time >= today.getTimeInMillis())
			return diff / HOUR + "小时前";
		// Anything from yesterday's midnight up to today's midnight shows as 昨天 with the time of
		// day.
		if (time >= today.getTimeInMillis() - 24 * HOUR)
			return "昨天 " + format("HH:mm", time);
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR))
			return format("MM-dd HH:mm", time);
		return format("yyyy-MM-dd", time);
	}

	/** yyyy-MM-dd 那天的零点 */
	public static long genTimeMillis(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
	}

	/** yyyy-MM-dd 那天的最后一毫秒 */
	public static long genDayMaxMillis(String date) throws ParseException {
		// Adds 86399999 ms to that day's midnight.
		return genTimeMillis(date) + 24 * HOUR - 1;
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static long genTimeMillisForDateTime(String dateTime) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime).getTime();
	}

	/**
	 * 截止日期（yyyy-MM-dd，当天有效）是否已过；无法解析的日期当作未过期
	 */
	public static boolean expire(String date) {
		try {
			// True only once the whole deadline day has passed, so the deadline day itself still
			// counts as valid.
			return genDayMaxMillis(date) < System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}
}
