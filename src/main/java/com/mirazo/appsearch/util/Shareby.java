/*
 * Opens the system chooser, titled 分享, for a plain-text ACTION_SEND intent that carries the text
 * in EXTRA_TEXT.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.content.Intent;

/**
 * 分享
 */
public class Shareby {

	/**
	 * 打开分享选择列表
	 * @param context
	 * @param text 分享内容
	 */
	public static void share(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, "分享");
		// NEW_TASK lets callers pass a context that is not an Activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
