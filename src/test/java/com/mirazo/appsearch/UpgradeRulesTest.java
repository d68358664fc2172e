package com.mirazo.appsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.mirazo.appsearch.api.UpgradeEventListener;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.manager.UpgradeManager;
import com.mirazo.appsearch.util.PrepareThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * UpgradeManager's rules against the server stand-in (its record of the app: 应用全能搜 1.1): the
 * installed version name, varied on the phone, is compared with the server's part by part, and a check
 * of type 1 (the menu) reports start, finish and failure, one of type 0 (the start) only an offer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeRulesTest {

	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private ShadowPackageManager phone;

	/** Waits for the checks under way, each on its own thread, and for the start's preparing thread. */
	private static void joinChecks() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(UpgradeManager.class.getName()) || thread instanceof PrepareThread) {
				thread.join(20000);
			}
		}
	}

	@Before
	public void listen() throws InterruptedException {
		joinChecks(); // the start's own check, which reports to the app
		phone = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		UpgradeManager.getInstance().setNotifyListener(new UpgradeEventListener() {
			public void onUpgradeCheckStart() {
				events.add("start");
			}

			public void onUpgradeCheckFinish(AppMerge appMerge, boolean mIsLastest) {
				events.add(mIsLastest ? "newest" : "offer " + appMerge.getVcAppName() + " " + appMerge.getVcVersionCode());
			}

			public void onUpgradeCheckFailed() {
				events.add("failed");
			}
		});
	}

	/** Runs one check with that version name installed (null: as it is) and returns what it reported. */
	private List<String> check(String versionName, int checkType) throws InterruptedException {
		if (versionName != null) {
			installed().versionName = versionName;
		}
		events.clear();
		UpgradeManager.getInstance().startUpgradeCheck(checkType);
		joinChecks();
		return new ArrayList<String>(events);
	}

	private PackageInfo installed() {
		return phone.getInternalMutablePackageInfo("com.mirazo.appsearch");
	}

	@Test
	public void menuCheckReportsStartAndOutcome() throws InterruptedException {
		List<String> offer = Arrays.asList("start", "offer 应用全能搜 1.1");
		assertEquals(offer, check("1.0", 1));
		assertEquals(Arrays.asList("start", "failed"), check("1.09", 1)); // 1.9 is newer than 1.1
		assertEquals(Arrays.asList("start", "newest"), check("1.1", 1));
		assertEquals(Arrays.asList("start", "failed"), check("1.2", 1));
		installed().applicationInfo.nonLocalizedLabel = "别的应用";
		assertEquals(Arrays.asList("start", "failed"), check("1.0", 1));
		phone.removePackage("com.mirazo.appsearch");
		assertEquals(Arrays.asList("start", "failed"), check(null, 1));
	}

	@Test
	public void startCheckReportsOnlyAnOffer() throws InterruptedException {
		assertEquals(Arrays.asList("offer 应用全能搜 1.1"), check("1.0", 0));
		assertEquals(Arrays.asList(), check("1.1", 0));
		assertEquals(Arrays.asList(), check("1.2", 0));
	}
}
