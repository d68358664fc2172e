/*
 * Logging facade whose level methods have empty bodies, so no call, including the timing helpers,
 * produces output. All timing helpers share one static start timestamp, so useTime reports
 * milliseconds since the most recent startTime or teststartTime.
 */
package com.mirazo.appsearch.util;

public class LoggerUtil {
	private static final String TAG = "LoggerUtil";
	private static final int LOG_LEVEL = 7;
	private static final int NO_LEVEL = 7;
	private static long startTime = 0;
	public static void v(String Tag, String msg) {
	}

	public static void d(String Tag, String msg) {
	}

	public static void i(String Tag, String msg) {
	}

	public static void w(String Tag, String msg) {
	}

	public static void e(String Tag, String msg) {
	}

	public static void startTime() {
		startTime = System.currentTimeMillis();
		d(TAG, "start time:" + startTime);
	}

	public static void useTime() {
		long endTime = System.currentTimeMillis();
		d(TAG, "use time:" + (endTime - startTime));
	}
	
	public static void teststartTime(String Tag) {
		startTime = System.currentTimeMillis();
		d(TAG, Tag+startTime);
	}

	/**
	 * Tag is used only as a message prefix; the log tag stays TAG.
	 */
	public static void testuseTime(String Tag) {
		long endTime = System.currentTimeMillis();
		d(TAG, Tag + (endTime - startTime));
	}
}
