/*
 * Lazily created singleton with no state that hides the soft keyboard for whichever view holds
 * focus in an Activity.
 */
package com.mirazo.appsearch.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 隐藏软键盘
 */
public class Hidekeyboard {
	private static Hidekeyboard hidekeyboard = null;

	private Hidekeyboard() {
	}

	public static Hidekeyboard getInstance() {
		if (hidekeyboard == null) {
			hidekeyboard = new Hidekeyboard();
		}
		return hidekeyboard;
	}

	/**
	 * context须为Activity，隐藏其当前焦点所在窗口的键盘
	 * @param context
	 */
	public void hidethekeyboard(Context context) {
		// A context that is not an Activity fails here with ClassCastException. When no view has
		// focus, nothing is hidden and the call returns quietly.
		View view = ((Activity) context).getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
