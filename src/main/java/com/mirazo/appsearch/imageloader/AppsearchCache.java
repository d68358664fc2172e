/*
 * Maps image URLs to files in a cache directory on external storage and decides when a cached file
 * is too old. getFile names each file by the MD5 digest of its URL and creates the directory on
 * first use. isStale tells callers such as the image loader whether to download again.
 */
package com.mirazo.appsearch.imageloader;

import com.mirazo.appsearch.util.LoggerUtil;

import java.io.File;
import java.security.MessageDigest;

public class AppsearchCache {
	
	private final static String TAG = "AppsearchCache";
	
	/**
	 * Appsearch对象
	 */
	private static AppsearchCache instance = null;

	/**
	 * 获取Appsearch对象,单例模式
	 * @return appsearch
	 */
	public static AppsearchCache getInstance() {
		if (instance == null) {
			instance = new AppsearchCache();
		}
		return instance;
	}
	
	public void realeaseObject() {
		instance = null;
	}
	
	/**
	 * 私有构造方法  
	 */
	private AppsearchCache() {
	}
	
	/**
	 * Returns null when external storage is not mounted, so callers must handle a missing
	 * directory; mkdirs runs only when the directory does not exist yet.
	 */
	private static File getCacheDir() { 
		File cacheDir = null; 
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) { 
			// 若存在内存卡，则取内存卡Appsearch目录 
			String externalStorage = android.os.Environment.getExternalStorageDirectory().getAbsolutePath(); 
			cacheDir = new File(externalStorage, "Appsearch/filecache"); 
		} 
		
		if(cacheDir != null) {
			if (!cacheDir.exists()) { 
				cacheDir.mkdirs(); 
				LoggerUtil.i(TAG, "创建 CACHE 目录"); 
			}
		}
		return cacheDir; 
	} 
	
	/**
	 * 获取缓存文件
	 * @param url
	 * @return  缓存文件
	 */
	public final File getFile(String url) {
		File file = null;
		try {
			File cacheDir = getCacheDir();
			if (cacheDir != null) {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(url.getBytes("UTF-8"));
				byte[] digestBytes = md5.digest();
				StringBuilder sb = new StringBuilder();

				// Each byte becomes one or two hex digits with no zero padding, so a byte of 0x0A
				// adds just "a" and names can be shorter than 32 characters.
				for (int i = 0; i < digestBytes.length; i++) {
					sb.append(Integer.toHexString(digestBytes[i] & 0xFF));
				}
				String fileName = sb.toString();
				file = new File(cacheDir, fileName);
			}
		} catch (Exception e) {
			LoggerUtil.e(TAG,e.getMessage());
		}
		return file;
	}

	// 判断文件是否过期  
	public final boolean isStale(File file) { 
		// 文件的lastModified 与当前的GMT差 
		long interval = System.currentTimeMillis() - file.lastModified(); 
		// 超过缓存有效期，第二次重下 
		if (interval > (1000*60*60*24*7)) { 
			return true; 
		} else { 
			return false; 
		} 
	} 

}
