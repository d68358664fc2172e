/*
 * Resets three keys of the "bar" preferences file, setting two strings to empty and a boolean to
 * false.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CleanSharePreference {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public CleanSharePreference(Context context) {
		super();
		preferences = context.getSharedPreferences("bar", Context.MODE_WORLD_READABLE);
	}
	
	public void cleanPreference(){
		// A fresh editor is taken on each call; commit writes synchronously and its success result
		// is ignored.
		editor = preferences.edit();
		editor.putString("istopics", "");
		editor.putString("whichone", "");
		editor.putBoolean("isSoftorGame", false);
		editor.commit();
	}
}
