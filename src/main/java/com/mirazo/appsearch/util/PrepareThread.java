/*
 * Background thread that runs the startup loading in two separate try blocks: the user first, then
 * download data, installed-app info in two passes and finally the ready flag.
 */
package com.mirazo.appsearch.util;

import android.content.Context;

import com.mirazo.appsearch.app.ConfigurationManager;
import com.mirazo.appsearch.download.DownloadController;

/**
 * 预加载线程：加载用户，初始化下载数据，记录并上报已安装应用
 */
public class PrepareThread extends Thread {

	private Context context;

	public PrepareThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			new PrepareLoadUser(context).loadUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed user load does not stop this block, but any exception inside it skips the
		// remaining steps, setPrepareLoadSuccess included.
		try {
			DownloadController.getInstance().initData();
			LocalAPKUtil.getInstance().getInfo(context, false);
			LocalAPKUtil.getInstance().getInfo(context, true);
			ConfigurationManager.getInstance().setPrepareLoadSuccess(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
