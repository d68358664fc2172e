/*
 * Lazily created singleton that returns the device model string as the platform reports it in
 * Build.MODEL.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.os.Build;

/**
 * 手机信息
 */
public class UserPhoneInfoUtil {
	private static UserPhoneInfoUtil userPhoneInfoUtil = null;

	private UserPhoneInfoUtil() {
	}

	public static UserPhoneInfoUtil getInstance() {
		if (userPhoneInfoUtil == null) {
			userPhoneInfoUtil = new UserPhoneInfoUtil();
		}
		return userPhoneInfoUtil;
	}

	/**
	 * 获取手机型号，例如"ME525+"
	 * @param context
	 * @return
	 */
	public String getLocalPhoneType(Context context) {
		return Build.MODEL;
	}
}
