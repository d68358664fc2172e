/*
 * Stand-in for the MobclickAgent class of an outside analytics SDK that no package registry
 * serves. It keeps the three static calls the app makes and does nothing; no data is collected
 * or sent.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
