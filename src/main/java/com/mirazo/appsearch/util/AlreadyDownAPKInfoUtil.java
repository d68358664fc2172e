/*
 * Reads metadata from APK files on external storage with PackageManager.getPackageArchiveInfo,
 * which parses an archive without installing it. The first two methods build the path from three
 * parts: the external storage root, the directory name that FileUtil.createDir("appsearch")
 * returns, and the given file name. The last two take an absolute path instead. Each falls back to
 * false or null when the archive cannot be parsed.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;

/**
 * 检查是否存在目标的getpackageinfo方法工具类
 */
public class AlreadyDownAPKInfoUtil {
	/**
	 * 检查是否存在指定的应用
	 * @param context
	 * @param apkName
	 * @return
	 * 
	 */
		public boolean checkAPKisExist(Context context,String apkName){
			boolean isExist=false;
			PackageManager pm=context.getPackageManager();
			// For apkName "Foo" the path ends in "/Foo", so no extension is appended here.
			String path=Environment.getExternalStorageDirectory()+"/"+FileUtil.createDir("appsearch")+"/"+apkName;
			 // getPackageArchiveInfo gives null for a missing or unparsable file, which leaves
			 // isExist false.
			 PackageInfo info=pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			 if(info!=null){
				 ApplicationInfo appInfo = info.applicationInfo; 
				 String appName=pm.getApplicationLabel(appInfo).toString();
				 // True only when the file name equals the app's label exactly, so a file
				 // "Foo.apk" whose label is "Foo" yields false.
				 if(apkName.equals(appName)){
					 isExist=true;
				 }
				 
			 } 
			return isExist;
		}
	/**
	 * 根据文件名获取到APK包的信息
	 * @param context
	 * @param AppName
	 */
	public void getAlreadyDownAPKInfo(Context context,String AppName){
		PackageManager pm=context.getPackageManager();
		String path=Environment.getExternalStorageDirectory()+"/"+FileUtil.createDir("appsearch")+"/"+AppName;
		 PackageInfo info=pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		 if(info!=null){
			 ApplicationInfo appInfo = info.applicationInfo;  
			 String appName=pm.getApplicationLabel(appInfo).toString();
			 String packageName=appInfo.packageName; 
			 Drawable icon = pm.getApplicationIcon(appInfo);  //得到图标信息
		 } 
	}
	/**
	 * 根据path获取到APK包的logo，用于显示添加后的样式
	 * @param context
	 * @param absolutePath
	 * @return
	 */
	public Drawable getAlreadyDownAPKLogo(Context context,String absolutePath){
		PackageManager pm=context.getPackageManager();
		Drawable icon=null;
		 // Null info leaves icon null, so callers must handle a null Drawable.
		 PackageInfo info=pm.getPackageArchiveInfo(absolutePath, PackageManager.GET_ACTIVITIES);
		 if(info!=null){
			 ApplicationInfo appInfo = info.applicationInfo; 
			 icon = pm.getApplicationIcon(appInfo);  //得到图标信息
		 } 
		return icon;
	}
	/**
	 * 获取当前安装包的packageName
	 * @param context
	 * @param absolutePath
	 * @return
	 */
	public String getPackageName(Context context,String absolutePath){
		PackageManager pm=context.getPackageManager();
		String packageName = null;
		PackageInfo info=pm.getPackageArchiveInfo(absolutePath, PackageManager.GET_ACTIVITIES);
		if(info!=null){
			ApplicationInfo appInfo = info.applicationInfo;  
			packageName=appInfo.packageName; 
		}
		// Stays null when the archive cannot be parsed.
		return packageName;
	}
}
