/*
 * Lazily created singleton that opens the system uninstall screen for one package, named by its
 * package name.
 */
package com.mirazo.appsearch.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 卸载应用
 */
public class Uninstallutil {
	private static Uninstallutil uninstallutil = null;

	private Uninstallutil() {
	}

	public static Uninstallutil getInstance() {
		if (uninstallutil == null) {
			uninstallutil = new Uninstallutil();
		}
		return uninstallutil;
	}

	/**
	 * 打开系统卸载界面
	 * @param packageName
	 * @param context
	 */
	public void uninstallAPK(String packageName, Context context) {
		// The package goes in as a package: URI, for example "package:com.example.app".
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		context.startActivity(intent);
	}
}
