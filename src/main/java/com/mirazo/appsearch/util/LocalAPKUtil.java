/*
 * Singleton that reads installed packages from the PackageManager on a background thread and turns
 * each into an InstallRecord. Each record holds the label, package name, version name, version
 * code and, when a user is logged in, the user id. realeaseObject drops the singleton so the next
 * getInstance builds a new one.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.mirazo.appsearch.bean.pojo.InstallRecord;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.handler.HandlerInstallRecordMapperServlet;
import com.mirazo.appsearch.manager.ClientManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class LocalAPKUtil {

	private LocalAPKUtil() {

	}

	private static LocalAPKUtil localAPKUtil = null;

	/**
	 * Runs on its own thread and skips system apps in both modes. With isInstert true it sends
	 * every other app to the server in one batch. With false it saves to the local install table
	 * each app for which FileHelper.isNotInstalled returns true.
	 */
	public void getInfo(final Context context, final boolean isInstert)
			throws UnsupportedEncodingException {

		new Thread() {
			public void run() {
				try {
					List<PackageInfo> packages;
					List<InstallRecord> appList = new ArrayList<InstallRecord>();
					packages = context.getPackageManager()
							.getInstalledPackages(0);
					for (int i = 0; i < packages.size(); i++) {
						PackageInfo packageInfo = packages.get(i);
						InstallRecord tmpInfo = new InstallRecord();

						// The user-visible label is stored as the app name, and the version code
						// is kept as a decimal string.
						tmpInfo.setVcAppName(packageInfo.applicationInfo.loadLabel(
								context.getPackageManager()).toString());

						tmpInfo.setVcAppPackagename(packageInfo.packageName);
						tmpInfo.setVcAppVersion(packageInfo.versionName);
						tmpInfo.setVcAppCode(packageInfo.versionCode + "");

						if (ClientManager.getInstance().getUser() != null) {
							tmpInfo.setNUserId(ClientManager.getInstance().getUser()
									.getNUserId());
						}
						// A clear FLAG_SYSTEM bit marks a non-system app; records built for system
						// apps are dropped.
						if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
							if (isInstert) {
								appList.add(tmpInfo);
							}
							
							if (!isInstert) {
								if(FileHelper.getInstance().isNotInstalled(packageInfo.packageName)){
									FileHelper.getInstance().saveToInstalltable(tmpInfo);
								}
							}
						}

					}

					if (isInstert) {
						// A failed batch upload is printed here, while any other exception in the
						// thread reaches the outer handler, which prints nothing.
						try {
							HandlerInstallRecordMapperServlet installServlet = new HandlerInstallRecordMapperServlet();
							installServlet.insertBatch(appList);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception ex) {

				}
			}
		}.start();

	}

	public static LocalAPKUtil getInstance() {
		if (localAPKUtil == null) {
			localAPKUtil = new LocalAPKUtil();
		}
		return localAPKUtil;
	}

	/**
	 * Clears only the static reference; a thread already started by getInfo keeps running.
	 */
	public void realeaseObject() {
		localAPKUtil = null;
	}
}
