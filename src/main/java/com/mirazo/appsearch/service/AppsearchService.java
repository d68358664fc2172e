/*
 * Bound service whose binder hands the client the running service object itself, so a caller in
 * the same process can call its methods directly; it does no other work.
 */
package com.mirazo.appsearch.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * HomeActivity绑定的本地服务
 */
public class AppsearchService extends Service {

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public AppsearchService getService() {
			return AppsearchService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
