/*
 * Formats epoch milliseconds as text and parses text to Timestamp, building a new SimpleDateFormat
 * on each call, so concurrent calls share no formatter state.
 */
package com.normetix.framework.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateKit {
	public static final String DEFAULT_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间，格式为yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDateTime() {
		return formatDate(System.currentTimeMillis(), DEFAULT_DATE_TIME_PATTERN);
	}

	/**
	 * 将毫秒时间按格式转为字符串
	 */
	public static String formatDate(long time, String pattern) {
		// Formats in the JVM default time zone and locale.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 将字符串按格式转为Timestamp；不符合格式时抛出IllegalArgumentException
	 */
	public static Timestamp str2Timestamp(String str, String pattern) {
		try {
			// parse is lenient by default and reads only a leading match, so 2020-13-01 00:00:00
			// rolls into January of the next year and trailing text is ignored.
			return new Timestamp(new SimpleDateFormat(pattern).parse(str).getTime());
		} catch (ParseException e) {
			// The checked ParseException becomes unchecked, and the message names both the input
			// and the pattern.
			throw new IllegalArgumentException("日期[" + str + "]不符合格式[" + pattern + "]", e);
		}
	}
}
