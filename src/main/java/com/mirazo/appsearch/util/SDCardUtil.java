/*
 * Lazily created singleton that reads the external storage state and root path from Environment on
 * each call; realeaseObject drops the shared instance.
 */
package com.mirazo.appsearch.util;

import android.os.Environment;

/**
 * SD卡状态与路径
 */
public class SDCardUtil {
	private static SDCardUtil sdCardUtil = null;

	private SDCardUtil() {
	}

	public static SDCardUtil getInstance() {
		if (sdCardUtil == null) {
			sdCardUtil = new SDCardUtil();
		}
		return sdCardUtil;
	}

	public void realeaseObject() {
		sdCardUtil = null;
	}

	/**
	 * SD卡是否已挂载
	 * @return
	 */
	public boolean SDstate() {
		// Only the mounted read-write state counts; storage mounted read-only returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡根目录路径
	 * @return
	 */
	public String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
