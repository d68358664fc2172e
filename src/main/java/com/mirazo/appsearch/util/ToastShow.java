/*
 * Shows a short toast with the offline string when told the network is down; a connected state
 * shows nothing.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.widget.Toast;

import com.mirazo.appsearch.R;

/**
 * 网络状态提示
 */
public class ToastShow {

	/**
	 * netState为false时提示网络未连接（isShow未使用）
	 * @param isShow
	 * @param netState
	 * @param context
	 */
	public void showState(boolean isShow, boolean netState, Context context) {
		if (!netState) {
			Toast.makeText(context, R.string.outline, Toast.LENGTH_SHORT).show();
		}
	}
}
