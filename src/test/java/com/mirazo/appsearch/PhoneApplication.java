package com.mirazo.appsearch;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mirazo.appsearch.app.AppSearchApplication;
import com.mirazo.appsearch.app.ConfigurationManager;
import com.mirazo.appsearch.download.DownloadController;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.imageloader.AppsearchCache;
import com.mirazo.appsearch.imageloader.LazyImageLoader;
import com.mirazo.appsearch.manager.ClientManager;
import com.mirazo.appsearch.manager.UpgradeManager;
import com.mirazo.appsearch.service.AppsearchService;
import com.mirazo.appsearch.stub.StubServer;
import com.mirazo.appsearch.ui.activity.AppShowActivity;
import com.mirazo.appsearch.util.CacheAccessData;
import com.mirazo.appsearch.util.LocalAPKUtil;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host of the tests and of the start command: a user's phone under Robolectric, named in
 * robolectric.properties. Before the app's own onCreate it starts the server stand-in once and
 * points the app at it, puts in an SD card and a SIM, lets bindService reach AppsearchService as
 * Android does, and drops the app's singletons of an earlier test, as a new process would.
 */
public class PhoneApplication extends AppSearchApplication {

	public static final String IMSI = "460001234567890";
	public static int port;

	@Override
	public void onCreate() {
		try {
			if (port == 0) {
				port = StubServer.start(0);
				System.setProperty("appsearch.server", "http://127.0.0.1:" + port + "/appsearch/");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setSubscriberId(IMSI);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, AppsearchService.class),
				Robolectric.setupService(AppsearchService.class).onBind(null));
		CacheAccessData.getInstance().realeaseObject();
		FileHelper.getInstance().realeaseObject();
		DownloadController.getInstance().realeaseObject();
		ConfigurationManager.getInstance().realeaseObject();
		LazyImageLoader.getInstance().realeaseObject();
		ClientManager.getInstance().realeaseObject();
		AppsearchCache.getInstance().realeaseObject();
		UpgradeManager.getInstance().realeaseObject();
		LocalAPKUtil.getInstance().realeaseObject();
		AppShowActivity.isSearch = false;
		super.onCreate();
	}

	/** Runs the main looper until the condition holds, as the screen would while the app's threads work. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
