/*
 * Keeps bitmaps in access order and tracks the total size of their pixel rows. Each put corrects
 * that total for the new and replaced bitmaps, then trims from the least recently used end.
 */
package com.mirazo.appsearch.imageloader;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片总字节数超过上限时，先移除最久未使用的图片
 */
public class BitmapCache<K, V extends Bitmap> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final long mMaxBytes;
	private long mBytes = 0;

	public BitmapCache(long maxBytes) {
		// The true flag orders iteration by access, so the iterator in put starts at the least
		// recently used entry.
		super(16, 0.75f, true);
		mMaxBytes = maxBytes;
	}

	@Override
	public V put(K key, V value) {
		V old = super.put(key, value);
		if (old != null) {
			mBytes -= sizeOf(old);
		}
		mBytes += sizeOf(value);
		Iterator<Map.Entry<K, V>> it = entrySet().iterator();
		// The new entry is last, so it is removed only when it alone exceeds the limit; with limit
		// 100, entries 60 and 30, putting 50 evicts the 60 and keeps 80.
		while (mBytes > mMaxBytes && it.hasNext()) {
			mBytes -= sizeOf(it.next().getValue());
			it.remove();
		}
		return old;
	}

	private static long sizeOf(Bitmap bitmap) {
		return (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
