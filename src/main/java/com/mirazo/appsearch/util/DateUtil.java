/*
 * Formats and parses dates with two SimpleDateFormat patterns, "yyyy-MM-dd" and "yyyy-MM-dd
 * HH:mm:ss", using the default locale and time zone; each call builds its own formatter.
 */
package com.mirazo.appsearch.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	// 获取当前时间 格式 yyyy-MM-dd HH:mm:ss
	public static String getCurrentDateTime() {
		Date currentTime = new Date();
		SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formator.format(currentTime);
	}
	// 返回yyyy-MM-dd
	public static Date getTransDate(String sourcedate) {
		// Returns null for "-", for text that does not parse, and for null input, because the
		// NullPointerException from equals is caught as well. Parsing stops after the pattern, so
		// trailing text such as a time is ignored.
		DateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try { 
			if (!sourcedate.equals("-"))
				date = destFormat.parse(sourcedate);
		} catch (Exception e) {

		}
		return date;
	}
	// 返回yyyy-MM-dd HH:mm:ss
	public static Date getTransDateTime(String sourceDateTime){
		// Follows the same null rules as getTransDate, but a time part is required.
		DateFormat destFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date=null;
		try {
			if(!sourceDateTime.equals("-"))
				date=destFormat.parse(sourceDateTime);
		} catch (Exception e) {

		}
		return date;
	}
	// 返回yyyy-MM-dd HH:mm:ss
	public static String getDateTime(Date date) {
		// A null date throws, since format needs a value.
		SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formator.format(date);
	}
	// 返回yyyy-MM-dd
	public static String getDate(Date date) {
		SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd");
		return formator.format(date);
	}
}
