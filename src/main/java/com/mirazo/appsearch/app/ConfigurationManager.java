/*
 * Process-wide holder of a Context, an in-memory preload flag, and typed string and long access to
 * the private "appsearch_config" preferences. init must run before any getter or setter; until
 * then, getSettings and getEditor return null and those calls throw NullPointerException.
 */
package com.mirazo.appsearch.app;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigurationManager {

	private static ConfigurationManager sInstance;
	
	private Context mContext;
	
	/**
	 * Kept only in memory, so it resets whenever the instance is recreated.
	 */
	private boolean prepareLoadSuccess = false; //预加载是否成功

	public static ConfigurationManager getInstance() {
		if (sInstance == null) {
			sInstance = new ConfigurationManager();
		}
		return sInstance;
	}

	/**
	 * After this, getInstance builds a fresh instance with no context, so init is needed again.
	 */
	public void realeaseObject() {
		sInstance = null;
	}

	public void init(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
	
	private SharedPreferences.Editor getEditor(){
		SharedPreferences settings = null;
		SharedPreferences.Editor editor = null;
		if (mContext != null) {
			settings = mContext.getSharedPreferences("appsearch_config", Context.MODE_PRIVATE);
			editor = settings.edit();
	    }
	    return editor;
	}
	
	 private SharedPreferences getSettings(){
		 SharedPreferences settings = null;
		 if (mContext != null) {
			 settings = mContext.getSharedPreferences("appsearch_config", Context.MODE_PRIVATE);
		    }
		 return settings;
	 }
	
	public String getString(String configName, String def){
		return getSettings().getString(configName, def);
	}
	public boolean setString(String configName, String value){
		// Each setter takes a new editor and commits synchronously, returning commit's success
		// flag.
		return getEditor().putString(configName, value).commit();
	}
	
	public long getLong(String configName, long def){
		return getSettings().getLong(configName, def);
	}
	public boolean setLong(String configName, long value){
		return getEditor().putLong(configName, value).commit();
	}
	
	public boolean isPrepareLoadSuccess() {
		return prepareLoadSuccess;
	}

	public void setPrepareLoadSuccess(boolean prepareLoadSuccess) {
		this.prepareLoadSuccess = prepareLoadSuccess;
	}

}
