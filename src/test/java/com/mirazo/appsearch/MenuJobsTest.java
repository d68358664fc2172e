package com.mirazo.appsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirazo.appsearch.app.AppSearchApplication;
import com.mirazo.appsearch.download.DownloadController;
import com.mirazo.appsearch.manager.UpgradeManager;
import com.mirazo.appsearch.stub.StubServer;
import com.mirazo.appsearch.ui.activity.AppShowActivity;
import com.mirazo.appsearch.ui.activity.HomeActivity;
import com.mirazo.appsearch.util.CacheAccessData;
import com.mirazo.appsearch.util.PrepareThread;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 16 (check for update, from the menu and silently at start) and 17 (about, exit, back on
 * home), from HomeActivity against the server stand-in, whose record of the app (1.1) is newer
 * than the manifest's 1.0.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MenuJobsTest {

	private static final String OFFER = "检测到有新的版本，是否进行升级？";

	/**
	 * Starts the app and its launcher screen as a phone does. The start's silent check reports to
	 * the screen ConfigurationManager holds, which a phone has up within the check's 300 ms sleep;
	 * the first screen under Robolectric may take longer, so the server answers once it is up (a
	 * slow network). The application is made lazily, by the launch, inside that wait. Returns once
	 * the start's preparing thread is done, which the exit would cut short.
	 */
	private static HomeActivity launchHome() throws InterruptedException {
		HomeActivity home;
		synchronized (StubServer.class) {
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof PrepareThread) {
				thread.join(20000);
			}
		}
		return home;
	}

	private static AlertDialog waitForDialog(String title) {
		PhoneApplication.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean progressShown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				return true;
			}
		}
		return false;
	}

	/** Runs the step with System.exit stopped, which would end the test JVM; returns the status asked for. */
	private static int exitStatus(Runnable step) {
		int[] status = {-1};
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			step.run();
		} catch (SecurityException e) {
			// the process ends here on a phone
		} finally {
			System.setSecurityManager(before);
		}
		return status[0];
	}

	@Test
	public void checkForUpdate() throws InterruptedException {
		HomeActivity home = launchHome();
		// at start the check is silent: no progress, the offer alone, on the home screen
		AlertDialog offer = waitForDialog(OFFER);
		assertSame(home, ((ContextWrapper) offer.getContext()).getBaseContext());
		assertFalse(progressShown());
		click(offer, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(offer.isShowing());

		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(home).clickMenuItem(R.id.update_item);
		assertEquals(home.getString(R.string.outline), ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(online);

		// from the menu: progress, then the offer; upgrading downloads the new package
		int downloads = StubServer.records("serviceDownloadServlet").size();
		shadowOf(home).clickMenuItem(R.id.update_item);
		offer = waitForDialog(OFFER);
		assertTrue(progressShown());
		click(offer, DialogInterface.BUTTON_POSITIVE);
		PhoneApplication.waitFor(() -> StubServer.records("serviceDownloadServlet").size() > downloads);
		assertEquals(new File("stubs/server/files/appsearch.apk").length(),
				new File(Environment.getExternalStorageDirectory(), "Appsearch/download/应用全能搜_11.apk").length());

		// once the phone has 1.1 installed it is the newest already
		shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionName = "1.1";
		shadowOf(home).clickMenuItem(R.id.update_item);
		waitForDialog("你使用的版本已经是最新版本");
	}

	/** A start check that ends before the first screen is up shows its offer on that screen. */
	@Test
	public void startCheckEndedBeforeTheFirstScreen() throws InterruptedException {
		RuntimeEnvironment.getApplication();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(UpgradeManager.class.getName())) {
				thread.join(20000);
			}
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertSame(home, ((ContextWrapper) waitForDialog(OFFER).getContext()).getBaseContext());
	}

	@Test
	public void aboutAndExit() throws InterruptedException {
		HomeActivity home = launchHome();
		click(waitForDialog(OFFER), DialogInterface.BUTTON_NEGATIVE);
		shadowOf(home).clickMenuItem(R.id.aboutus_item);
		PopupWindow about = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(about.isShowing());
		assertEquals("version 1.0", ((TextView) about.getContentView().findViewById(R.id.appversion)).getText().toString());

		CacheAccessData.getInstance().getCacheData().put(1, "hot apps");
		home.getSharedPreferences("bar", 0).edit().putString("whichone", "hot").commit();
		DownloadController downloads = DownloadController.getInstance();
		assertEquals(0, exitStatus(() -> shadowOf(home).clickMenuItem(R.id.tuichu_item)));
		assertTrue(home.isFinishing());
		assertEquals(0, CacheAccessData.getInstance().getCacheData().size());
		assertEquals("", home.getSharedPreferences("bar", 0).getString("whichone", null));
		assertNotSame(downloads, DownloadController.getInstance());
	}

	/** Back on home asks first: cancel keeps the app, confirm stops downloads, clears the cache, ends it. */
	@Test
	public void backOnHomeAsksBeforeExit() throws InterruptedException {
		HomeActivity home = launchHome();
		click(waitForDialog(OFFER), DialogInterface.BUTTON_NEGATIVE);
		CacheAccessData.getInstance().getCacheData().put(1, "hot apps");
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(waitForDialog(home.getString(R.string.ifexit)), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());

		DownloadController downloads = DownloadController.getInstance();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = waitForDialog(home.getString(R.string.ifexit));
		assertEquals(0, exitStatus(() -> click(ask, DialogInterface.BUTTON_POSITIVE)));
		assertTrue(home.isFinishing());
		assertEquals(0, CacheAccessData.getInstance().getCacheData().size());
		PhoneApplication.waitFor(() -> downloads.getDownloadPool().isTerminated());
	}

	/** A screen closed in use leaves the list of screens that exit finishes. */
	@Test
	public void aClosedScreenLeavesTheListExitFinishes() {
		ActivityController<AppShowActivity> screen = Robolectric.buildActivity(AppShowActivity.class).setup();
		screen.pause().stop().destroy();
		assertFalse(((AppSearchApplication) RuntimeEnvironment.getApplication()).getActivitys().contains(screen.get()));
	}
}
