/*
 * Converts between Date objects and strings under Locale.CHINA and turns chat timestamps into
 * short Chinese labels relative to the current time. date2Str and str2Date print any exception and
 * return "" or null, so parseToTargetFormat turns bad input into "". getDate compares year, month
 * and day with now to pick a full date, a month and day, a relative day, a weekday, or a time of
 * day.
 */
package com.rj.widget.chat.tools;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {
	private static final String TAG = "DateUtils" ;
	
	/**
	 * 将日期对象转换成指定格式的字符串
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String date2Str(Date date,String pattern){
		// A null date, or any exception from the pattern or formatting, yields an empty string.
		String result = "";
		if (date != null) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
				result = format.format(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 将日期字符串转换成 Date 对象
	 * 
	 * @param dateStr
	 * @param pattern
	 * @return
	 */
	public static Date str2Date(String dateStr, String pattern){
		// Any exception, including unparsable or null input, yields null.
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
			date = sdf.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * 将日期字符串转换为指定格式的字符串
	 * @param dateStr 待转换的日期字符串
	 * @param source 待转字符串的格式
	 * @param target 期望目标格式
	 * @return 转换后的字符串
	 */
	public static String parseToTargetFormat(String dateStr , String source , String target){
		// A failed parse passes null to date2Str, which returns "".
		return date2Str(str2Date(dateStr, source), target);
	}
	
	public static String getDate(String strdate) {

		// Input must match "yyyy-MM-dd HH:mm:ss SSS". Only ParseException is caught, and it
		// returns "".
		Log.v(TAG, "strDateInput = " + strdate);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS",
				Locale.CHINA);
		StringBuffer result = new StringBuffer();

		try {

			Date date = sdf.parse(strdate);

			GregorianCalendar gcin = new GregorianCalendar(Locale.CHINA);
			GregorianCalendar gcnow = new GregorianCalendar();
			gcin.setTime(date);
			// A different year gives year, month and day joined by 年, 月 and 日. Calendar.MONTH is
			// zero-based, hence the +1.
			if (gcnow.get(Calendar.YEAR) != gcin.get(Calendar.YEAR)) {

				result.append(gcin.get(Calendar.YEAR)).append("年")
						.append(gcin.get(Calendar.MONTH) + 1).append("月")
						.append(gcin.get(Calendar.DAY_OF_MONTH)).append("日");

			} else {
				// Same year but a different month gives only month and day.
				if (gcnow.get(Calendar.MONTH) != gcin.get(Calendar.MONTH)) {

					result.append(gcin.get(Calendar.MONTH) + 1).append("月")
                    .append(gcin.get(Calendar.DAY_OF_MONTH)).append("日");

				} else {
					// Same month, other day: with today the 15th, the 14th gives 昨天 and the 13th
					// gives 前天. Otherwise the same WEEK_OF_MONTH gives a weekday name, and
					// anything else gives month and day.
					if (gcnow.get(Calendar.DAY_OF_MONTH) != gcin
							.get(Calendar.DAY_OF_MONTH)) {

						int nowday = gcnow.get(Calendar.DAY_OF_MONTH);
						int inday = gcin.get(Calendar.DAY_OF_MONTH);
						int nowweek = gcnow.get(Calendar.WEEK_OF_MONTH);
						int inweek = gcin.get(Calendar.WEEK_OF_MONTH);

						if (nowday - inday == 1) {
							result.append("昨天");
						} else if (nowday - inday == 2) {
							result.append("前天");
						} else if (nowweek == inweek) {

							switch (gcin.get(Calendar.DAY_OF_WEEK)) {

							case Calendar.SUNDAY:
								result.append("周日");
								break;
							case Calendar.MONDAY:
								result.append("周一");
								break;
							case Calendar.TUESDAY:
								result.append("周二");
								break;
							case Calendar.WEDNESDAY:
								result.append("周三");
								break;
							case Calendar.THURSDAY:
								result.append("周四");
								break;
							case Calendar.FRIDAY:
								result.append("周五");
								break;
							case Calendar.SATURDAY:
								result.append("周六");
								break;
							default:
								break;
							}
						} else {
							result.append(gcin.get(Calendar.MONTH) + 1)
									.append("月")
									.append(gcin.get(Calendar.DAY_OF_MONTH))
									.append("日");
						}
					} else {

						// Same day gives the 24-hour time with the minute zero-padded and the hour
						// not, e.g. 9:05.
						String strminit = gcin.get(Calendar.MINUTE) + "";
						if (gcin.get(Calendar.MINUTE) < 10) {
							strminit = "0" + strminit;
						}
						result.append(gcin.get(Calendar.HOUR_OF_DAY)).append(
								":" + strminit);
					}
				}
			}

		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		return result.toString();
	}
	
}
