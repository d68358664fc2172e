/*
 * Checks on a worker thread whether the server has a newer build of this app than the one
 * installed, and reports to a single registered UpgradeEventListener. startUpgradeCheck reads the
 * installed label and version name from PackageManager and fetches the server list. It saves the
 * list's first entry in ClientManager, then compares app names and version names with
 * compareVersion. With checkType 1 the start, up-to-date and failure outcomes are all reported;
 * for other values only a found update reaches the listener. Listener callbacks run on the worker
 * thread.
 */
package com.mirazo.appsearch.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mirazo.appsearch.api.UpgradeEventListener;
import com.mirazo.appsearch.app.ConfigurationManager;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.handler.HandlerAppMergeServlet;

import java.util.List;

/**
 * 
 * 升级管理类<br>
 */
public final class UpgradeManager {

	/**
	 * 实例类
	 */
	private static UpgradeManager instance = null;

	/**
	 * 升级检测完成时，通知界面的事件监听对象
	 */
	private UpgradeEventListener upgradeEventListener = null;

	/**
	 * 构造方法
	 */
	private UpgradeManager() {

	}

	/**
	 * 单例方法
	 * 
	 * @return 单例对象
	 */
	public static UpgradeManager getInstance() {
		if (instance == null) {
			instance = new UpgradeManager();
		}
		return instance;
	}

	/**
	 * 开始进行升级检查，此方法采用异步方式实现。<br>
	 * 
	 * @return 始终返回false
	 */
	public boolean startUpgradeCheck(final int checkType) {
		new Thread() {
			@Override
			public void run() {
				try {
					// 调用开始检查消息
					notifyListenerStart(checkType);
					// 休眠一会后执行升级检查动作
					Thread.sleep(300);

					// 获取当前默认的的包的AppName和versionName
					String[] client = getInstalledPackageSource();
					// 获取当前服务器端最新的的包的AppName和versionCode
					List<AppMerge> list = getServerPackagedSource();
					// 当list不为空时说明当服务器端有最新的包时，取出这个最新的包的AppName和versionCode
					if (list.get(0) != null) {
						ClientManager.getInstance().setOurAppMerge(list.get(0).clone());
					}
					// 如果AppName相等而本地版本较低说明有新版本
					if (client != null && client.length==2&&list != null && list.size() > 0&&client[0].equals(list.get(0).getVcAppName())&&compareVersion(client[1], list.get(0).getVcVersionCode()) < 0) {
						// Version names are compared part by part, as numbers where both parts
						// are digits: "1.2" is lower than "1.3", and "1.9" lower than "1.10".
						notifyListenerFinish(list.get(0),false);
						return;
						// 如果AppName和versionCode都相等则说明版本已是最新
					} else if (client != null && client.length==2&&list != null && list.size() > 0&&client[0].equals(list.get(0).getVcAppName())&&compareVersion(client[1], list.get(0).getVcVersionCode()) == 0) {
						// For other checkType values an up-to-date result falls through to
						// notifyListenerFailed, which ignores them, so nothing is reported.
						if(checkType == 1){
							notifyListenerFinish(null,true);
							return;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// 检查过程中出现错误时通知
					notifyListenerFailed(checkType);
					return;
				}

				// 检查过程中出现错误时通知
				notifyListenerFailed(checkType);
			}
		}.start();
		return false;
	}

	/**
	 * 比较两个版本名：以点分段，两段都是数字时按数值比较，否则按文本比较；缺少的段按"0"
	 */
	private static int compareVersion(String installed, String server) {
		// split drops trailing empty parts and missing parts count as "0", so "2.0" equals "2".
		// Mixed parts compare as text, so "10" is below "9a". A numeric part too long for a long
		// throws NumberFormatException, which startUpgradeCheck's catch reports as a failure.
		String[] a = installed.split("\\."), b = server.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
			int result = x.matches("\\d+") && y.matches("\\d+") ? Long.valueOf(x).compareTo(Long.valueOf(y)) : x.compareTo(y);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * 设置接受通知的监听器
	 * 
	 * @param uEventListener
	 */
	public void setNotifyListener(UpgradeEventListener uEventListener) {
		this.upgradeEventListener = uEventListener;
	}

	/**
	 * 升级检查开始时候通知界面
	 */
	public void notifyListenerStart(int checkType) {
		if (upgradeEventListener != null) {
			if (checkType == 1) {
				upgradeEventListener.onUpgradeCheckStart();
			}
		}
	}

	/**
	 * 升级检查完成后通知界面更新。appMerge 为服务器端最新的包，
	 * mIsLastest 为true表示当前版本已是最新，无需升级
	 */
	public void notifyListenerFinish(AppMerge appMerge, boolean mIsLastest) {
		if (upgradeEventListener != null) {
			upgradeEventListener.onUpgradeCheckFinish(appMerge, mIsLastest);
		}
	}

	/**
	 * 升级检查错误发生的时候通知界面
	 */
	public void notifyListenerFailed(int checkType) {
		if (upgradeEventListener != null) {
			if (checkType == 1) {
				upgradeEventListener.onUpgradeCheckFailed();
			}
		}
	}

	/**
	 * 获取当前默认的的包的AppName和versionName
	 * @return  String[]
	 */
	public String[] getInstalledPackageSource() {
		String[] installedPackageinfo = new String[2];
		Context context = ConfigurationManager.getInstance().getContext();
		PackageManager pm = context.getPackageManager();
		PackageInfo packinfo = null;
		try {
			// The package name is fixed. If that package is not found, the array keeps two nulls,
			// and the name comparison in startUpgradeCheck then throws and reports failure.
			packinfo = pm.getPackageInfo("com.mirazo.appsearch", PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packinfo != null) {
			ApplicationInfo app = packinfo.applicationInfo;
			String applicationName,versionName;
			applicationName = pm.getApplicationLabel(app).toString()==null?"":pm.getApplicationLabel(app).toString();
			versionName = packinfo.versionName==null?"":packinfo.versionName;
			installedPackageinfo[0] = applicationName;
			installedPackageinfo[1] = versionName;
		}
		return installedPackageinfo;
	}

	/**
	 * 获取当前服务器端最新的的包的AppName和versionCode
	 * @return  List<AppMerge>
	 */
	public List<AppMerge> getServerPackagedSource() {
		//包源
	
		List<AppMerge> serverPackageSource;
		try {
			// 获取版本信息
			HandlerAppMergeServlet  handlerAppMergeServlet = new HandlerAppMergeServlet ();
			// Any exception, including a network error, yields null instead of being thrown.
			serverPackageSource = handlerAppMergeServlet.selectLatestAppsearch();
			} catch (Exception e) {
				serverPackageSource = null;
			}	
		return serverPackageSource;
	}

	/**
	 * 释放对象
	 */
	public void realeaseObject() {
		instance = null;
	}

}
