/*
 * Map kept in access order that drops its least recently used entry whenever a put leaves it with
 * more than 100 entries.
 */
package com.mirazo.appsearch.imageloader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 条目数超过上限时移除最久未使用的条目
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private static final int MAX_ENTRIES = 100;

	public LruCache() {
		super(16, 0.75f, true);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > MAX_ENTRIES;
	}
}
