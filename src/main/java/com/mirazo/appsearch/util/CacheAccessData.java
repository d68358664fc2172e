/*
 * Holds a process-wide, lazily created cache made of a SparseArray of objects keyed by int and a
 * Stack of Integer. getInstance creates it on first use. cleanCache empties both in place, and
 * realeaseObject drops the instance so the next getInstance starts with empty ones.
 */
package com.mirazo.appsearch.util;

import android.util.SparseArray;

import java.util.Stack;

//缓存缓存操作类
public class CacheAccessData {

	private static CacheAccessData instance = null;
	private SparseArray<Object> cacheData = null;
	private Stack<Integer> requestStack = null;

	public enum CacheObject {
		selectSearch, selectRecommendApp_2, selectRecommendApp_3, selectUserGuessApp, selectSoftTopicAppName
	}

	private CacheAccessData() {
		this.cacheData = new SparseArray<Object>();
		requestStack = new Stack<Integer>();
	}

	public static CacheAccessData getInstance() {
		if (instance == null) {
			instance = new CacheAccessData();
		}
		return instance;
	}

	public SparseArray<Object> getCacheData() {
		return cacheData;
	}

	/**
	 * Replaces the map, so references taken earlier from getCacheData no longer see new entries.
	 */
	public void setCacheData(SparseArray<Object> cacheData) {
		this.cacheData = cacheData;
	}

	public Stack<Integer> getRequestStack() {
		return requestStack;
	}

	public void cleanCache() {
		this.cacheData.clear();
		this.requestStack.clear();
	}

	/**
	 * Only clears the static reference; callers still holding the old instance keep its data.
	 */
	public void realeaseObject() {
		instance = null;
	}

}
