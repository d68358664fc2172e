/*
 * Hands the APK at a file path to the system installer by starting a view intent with a file URI
 * and the package-archive MIME type.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 打开apk文件进行安装
 */
public class OpenAPKUtil {

	/**
	 * 用系统安装程序打开该apk
	 * @param path apk文件路径
	 * @param context
	 */
	public void openFile(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the activity start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
