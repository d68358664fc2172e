/*
 * Lazily created singleton that asks ConnectivityManager on each call whether an active network
 * exists and is connected.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断网络状态
 */
public class NetStateJudge {
	private static NetStateJudge netStateJudge = null;

	private NetStateJudge() {
	}

	public static NetStateJudge getInstance() {
		if (netStateJudge == null) {
			netStateJudge = new NetStateJudge();
		}
		return netStateJudge;
	}

	/**
	 * Clears the shared instance, so the next getInstance builds a new one; references already
	 * held keep working, because the object has no state.
	 */
	public void realeaseObject() {
		netStateJudge = null;
	}

	/**
	 * 是否有已连接的网络
	 * @param context
	 * @return
	 */
	public boolean NetState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the manager gives null here, so the result is false.
		return networkInfo != null && networkInfo.isConnected();
	}
}
