/*
 * Static helpers that parse and format dates with SimpleDateFormat, convert among Date, Calendar
 * and epoch milliseconds, turn a timestamp into a short relative label, and split a time span into
 * days, hours, minutes and seconds. Each call builds its own formatter, so none is shared between
 * threads.
 */
package com.oblania.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 有关日期的操作工具类
 * 
 **/
public final class DateUtils {

	public static boolean isLegalDate(String str, String pattern) {

		boolean legal = true;

		try {

			// The formatter is lenient and parse reads only a leading match, so with yyyy-MM-dd
			// both 2020-13-40 and 2020-01-01xyz pass; a null string or a bad pattern throws and
			// yields false.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);

			sdf.parse(str);

		} catch (Exception e) {

			legal = false;

		}

		return legal;

	}

	/**
	 * 
	 * 日期字符串转换成Date
	 * 
	 * 
	 * 
	 * @param date
	 * 
	 *            日期字符串
	 * 
	 * @param pattern
	 * 
	 *            格式
	 * 
	 * @return
	 */

	public static Date parseString2Date(String date, String pattern) {

		Date d = null;

		try {

			SimpleDateFormat df = new SimpleDateFormat(pattern);

			// Only ParseException is caught, giving null; a null date or an invalid pattern still
			// throws.
			d = df.parse(date);

		} catch (ParseException e) {

			e.printStackTrace();

		}
		return d;

	}

	/**
	 * 
	 * Date转换成Calendar
	 * 
	 * 
	 * 
	 * @param date
	 * 
	 * @return
	 */

	public static Calendar parseDate2Calendar(Date date) {

		Calendar calendar = Calendar.getInstance();

		calendar.setTime(date);

		return calendar;

	}

	/**
	 * 
	 * Calendar转化成Date
	 * 
	 * 
	 * 
	 * @param calendar
	 * 
	 * @return
	 */

	public static Date parseCalendar2Date(Calendar calendar) {

		return calendar.getTime();

	}

	/**
	 * 
	 * Calendar转换成场规定格式的字符串 <br>
	 * 
	 * (calender-->date-->context)
	 * 
	 * 
	 * 
	 * @param calendar
	 * 
	 * @param pattern
	 * 
	 * @return
	 */

	public static String parseCalendar2String(Calendar calendar, String pattern) {

		return parseDate2String(parseCalendar2Date(calendar), pattern);

	}

	/**
	 * 
	 * Date转换成字符串
	 * 
	 * 
	 * 
	 * @param date
	 * 
	 * @param pattern
	 * 
	 * @return
	 */

	public static String parseDate2String(Date date, String pattern) {

		SimpleDateFormat sdf = new SimpleDateFormat(pattern);

		return sdf.format(date);

	}

	/**
	 * 时间显示缩写
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static String formatTime(long milliseconds) {
		String text;

		long curTime = System.currentTimeMillis();

		long elipsed = curTime - milliseconds;
		long hour = 1000 * 3600;
		long day = hour * 24;
		long days = 5 * day;

		// Example: a time 90 minutes ago falls past the first branch and gives 5,400,000 /
		// 3,600,000 = 1, so 1小时前. Under a minute gives 0 and 刚刚. From five days on, the full date
		// and time are shown.
		if (elipsed < hour) {
			long value = (elipsed / 1000 / 60);
			// A future time makes elipsed negative, and division truncates toward zero, so 30
			// seconds ahead reads 刚刚 and 5 minutes ahead reads -5分钟前.
			text = (value == 0 ? "刚刚" : value + "分钟前");
		} else if (elipsed < day) {
			long value = (elipsed / 1000 / 3600);
			text = value + "小时前";
		} else if (elipsed < days) {
			long value = (elipsed / 1000 / 3600 / 24);
			text = value + "天前";
		} else {// 最终时间
			text = DateUtils.parseDate2String(new Date(milliseconds), "yyyy-MM-dd HH:mm:ss");
		}

		return text;
	}

	public static long parseToTime(String timeString, String pattern) {
		long time = 0;
		// 0 is returned both for an unparseable string and for the epoch itself.
		if (isLegalDate(timeString, pattern)) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Date d = null;
			try {
				d = sdf.parse(timeString);
				time = d.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return time;
	}

	/**
	 * 计算两个时间差
	 * 
	 * flag: 1天 2小时 3分 4秒 5"X天Y小时"
	 * 
	 * @param startTime
	 * @param endTime
	 * @param flag
	 * @return
	 */
	public static Object dateDiff(long startTime, long endTime, int flag) {
		// 一天的毫秒数(24 * 60 * 60 * 1000)
		long nd = 1000L * 24 * 60 * 60;
		// 一小时的毫秒数(60 * 60 * 1000)
		long nh = 1000L * 60 * 60;
		// 一分钟的毫秒数(60 * 1000)
		long nm = 1000L * 60;
		// 一秒钟的毫秒数(1000)
		long ns = 1000L;
		// 获得两个时间的毫秒时间差异
		long diff;
		// 计算差多少天
		long day;
		// 计算差多少小时
		long hour;
		// 计算差多少分钟
		long min;
		// 计算差多少秒//输出结果
		long sec;
		diff = endTime - startTime;

		// Starts as an Integer 0, so an unknown flag returns an Integer, while flags 1 to 4 return
		// a Long and flag 5 a String.
		Object result = 0;
		try {
			// Each unit is what remains after the larger ones. For example, 90,061,000 ms gives
			// day 1, hour 1, min 1 and sec 1, and flag 5 then yields 1天1小时; with hour 0 it is just
			// 1天.
			day = diff / nd;
			hour = diff % nd / nh;
			min = diff % nd % nh / nm;
			sec = diff % nd % nh % nm / ns;

			switch (flag) {
			case 1:
				result = day;
				break;
			case 2:
				result = hour;
				break;
			case 3:
				result = min;
				break;
			case 4:
				result = sec;
				break;
			case 5:
				if (hour <= 0) {
					result = "" + day + "天";
				} else {
					result = "" + day + "天" + hour + "小时";
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 计算两个时间差
	 * 
	 * flag: 1天 2小时 3分 4秒
	 * 
	 * @param date1
	 * @param date2
	 * @param sdf
	 * @param flag
	 * @return
	 */
	public static long dateDiff(String date1, String date2, SimpleDateFormat sdf, int flag) {
		long day = 0;
		long hour = 0;
		long nd = 1000L * 24 * 60 * 60;// 一天的毫秒数
		long nh = 1000L * 60 * 60;// 一小时的毫秒数
		long nm = 1000L * 60;// 一分钟的毫秒数
		long ns = 1000L;// 一秒钟的毫秒数
		long min = 0;
		long sec = 0;

		long result = 0;
		try {
			long diff;
			Date endDate;
			Date startDate;

			// If either string fails to parse, the exception is caught and 0 is returned, the same
			// as for an unknown flag or a zero difference.
			endDate = sdf.parse(date2);
			startDate = sdf.parse(date1);

			// 毫秒ms
			diff = endDate.getTime() - startDate.getTime();

			day = diff / nd;// 计算差多少天
			hour = diff % nd / nh;// 计算差多少小时
			min = diff % nd % nh / nm;// 计算差多少分钟
			sec = diff % nd % nh % nm / ns;// 计算差多少秒//输出结果

			switch (flag) {
			case 1:
				result = day;
				break;
			case 2:
				result = hour;
				break;
			case 3:
				result = min;
				break;
			case 4:
				result = sec;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Don't let anyone instantiate this class.
	 */
	private DateUtils() {
		// Throwing here also stops instantiation through reflection.
		throw new AssertionError();
	}

}
