/*
 * Checks the data rules directly, with no screens: MarketNameStrategy splitting comma-joined
 * AppMerge fields into Market entries, GuessGETorPost choosing the request method from a URL,
 * FileHelper's download and install tables, and DownloadController grouping downloads by status.
 * The @Before step waits for start-up, so its reset of the download table cannot erase rows a test
 * adds. detail() both builds and saves a row, so each call adds to the table. The status numbers
 * used are 0 and 1 for running, 2 for finished and 3 for failed, as the controller test's
 * groupings show.
 */
package com.mirazo.appsearch;

import static org.junit.Assert.*;

import com.mirazo.appsearch.api.bean.DownLoadDetail;
import com.mirazo.appsearch.app.ConfigurationManager;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.InstallRecord;
import com.mirazo.appsearch.bean.pojo.Market;
import com.mirazo.appsearch.download.DownloadController;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.util.GuessGETorPost;
import com.mirazo.appsearch.util.MarketNameStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under jobs 8 and 15: the market split, GET or POST, the download and install tables. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

	/** The start-up thread resets the download table and records the installed apps: let it finish. */
	@Before
	public void startUpDone() {
		// Start-up is done only when the prepare load flag is set and the app's own package is in
		// the install table, the second being written by the same thread.
		String own = RuntimeEnvironment.getApplication().getPackageName();
		PhoneApplication.waitFor(() -> ConfigurationManager.getInstance().isPrepareLoadSuccess()
				&& !FileHelper.getInstance().isNotInstalled(own));
	}

	/**
	 * Each call saves the row at once, so tests that only want the side effect can ignore the
	 * return value.
	 */
	private static DownLoadDetail detail(String id, String pkg, int downloaded, int expected, int status) {
		AppMerge app = new AppMerge();
		app.setNAppInfoId(id);
		app.setVcAppName("app" + id);
		app.setVcVersionCode("1." + id);
		app.setNAppSize("3.3KB");
		app.setVcAppUrl("http://127.0.0.1/files/" + id + ".apk");
		app.setVcAppIconUrl("http://127.0.0.1/icons/" + id + ".png");
		app.setVcPackageName(pkg);
		DownLoadDetail d = new DownLoadDetail();
		d.setAppMerge(app);
		d.setDownloadedBytes(downloaded);
		d.setExpectedBytes(expected);
		d.setStatus(status);
		FileHelper.getInstance().saveToDownloadDataDetail(d);
		return d;
	}

	private static List<String> ids(List<DownLoadDetail> details) {
		List<String> ids = new ArrayList<String>();
		for (DownLoadDetail d : details) {
			ids.add(d.getAppMerge().getNAppInfoId());
		}
		// Sorting with a null comparator uses natural string order, so assertions do not depend on
		// the table's row order.
		ids.sort(null);
		return ids;
	}

	/**
	 * The row is read fresh from the table each call, so it reflects updates made since; null when
	 * the id is absent.
	 */
	private static DownLoadDetail row(String id) {
		for (DownLoadDetail d : FileHelper.getInstance().getScrollDownLoadDetailDataDetail()) {
			if (id.equals(d.getAppMerge().getNAppInfoId())) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void marketNameStrategySplitsTheMergedFieldsInOrder() {
		AppMerge app = new AppMerge();
		app.setVcMarketName("安智市场,机锋市场,天翼空间");
		app.setVcAppUrl("http://a/1.apk,http://b/2.apk,http://189store.com/3.apk");
		app.setVcPackageName("com.x,com.x,com.x");
		// The space in "21, 22,23" must be trimmed for 22 to parse as 22L.
		app.setNAppInfoId("21, 22,23");
		assertEquals(3, MarketNameStrategy.getInstance().dealMarketDetail(app));
		// A second call still returns 3 and leaves 3 markets, so the list is rebuilt on each call
		// rather than appended to.
		assertEquals(3, MarketNameStrategy.getInstance().dealMarketDetail(app)); // built anew, not added to
		List<Market> markets = app.getListMarket();
		assertEquals(3, markets.size());
		assertEquals("天翼空间", markets.get(2).getVcMarketName());
		assertEquals("http://189store.com/3.apk", markets.get(2).getVcAppUrl());
		assertEquals("com.x", markets.get(1).getVcPackageName());
		assertEquals(Arrays.asList(21L, 22L, 23L), Arrays.asList(markets.get(0).getNAppInfoId(),
				markets.get(1).getNAppInfoId(), markets.get(2).getNAppInfoId()));
		assertEquals("21, 22,23", app.getNAppInfoId()); // the merged fields stay

		// With one URL for three market names, the missing URLs come out null. A null merged id
		// gives null ids.
		app.setVcAppUrl("http://a/1.apk");
		app.setNAppInfoId(null);
		MarketNameStrategy.getInstance().dealMarketDetail(app);
		assertNull(app.getListMarket().get(1).getVcAppUrl());
		assertNull(app.getListMarket().get(0).getNAppInfoId());

		// Both an empty and a null market name yield zero markets and an empty list, not a null
		// one.
		app.setVcMarketName("");
		assertEquals(0, MarketNameStrategy.getInstance().dealMarketDetail(app));
		app.setVcMarketName(null);
		assertEquals(0, MarketNameStrategy.getInstance().dealMarketDetail(app));
		assertTrue(app.getListMarket().isEmpty());
	}

	@Test
	public void guessGetOrPostPostsOnlyToNduoaAnd189store() {
		GuessGETorPost guess = new GuessGETorPost();
		// Every URL here returns true except the last two, which return false. The last one
		// carries 189store only in its path on a local host, so the check matches the text
		// anywhere in the URL, not just the host name.
		assertTrue(guess.GetorPost("http://apk.gfan.com/a.apk"));
		assertTrue(guess.GetorPost("http://www.anzhi.com/a.apk"));
		assertTrue(guess.GetorPost("http://www.eoemarket.com/a.apk"));
		assertTrue(guess.GetorPost("http://www.hiapk.com/a.apk"));
		assertTrue(guess.GetorPost("http://127.0.0.1:8090/files/a.apk"));
		assertFalse(guess.GetorPost("http://www.nduoa.com/a.apk"));
		assertFalse(guess.GetorPost("http://127.0.0.1:8090/189store.com/files/a.apk"));
	}

	@Test
	public void fileHelperKeepsOneDownloadRowPerTask() {
		FileHelper files = FileHelper.getInstance();
		// Before any save, id 41 is not downloaded. After saving 41 and 42, id "4" still counts as
		// not downloaded, so ids must match exactly, not as a prefix.
		assertTrue(files.isNotDownloaded("41"));
		detail("41", "com.a", 0, 4096, 0);
		detail("42", "com.b", 0, 4096, 0);
		assertFalse(files.isNotDownloaded("41"));
		assertFalse(files.isNotInDownloadTable("41"));
		assertTrue(files.isNotDownloaded("4"));
		assertEquals(2, files.getCountFromDownloadingDataDetail());

		// The byte and status update touches only those columns: name, version, URLs, size and
		// expected bytes of 41 stay as saved.
		files.updateToDownLoadDataDetail(2048, 1, "41");
		files.updateToDownLoadDataDetailwithPackageName("com.c", "42");
		DownLoadDetail a = row("41");
		assertEquals(2048, a.getDownloadedBytes());
		assertEquals(4096, a.getExpectedBytes());
		assertEquals(1, a.getStatus());
		assertEquals("app41", a.getAppMerge().getVcAppName());
		assertEquals("1.41", a.getAppMerge().getVcVersionCode());
		assertEquals("http://127.0.0.1/files/41.apk", a.getAppMerge().getVcAppUrl());
		assertEquals("http://127.0.0.1/icons/41.png", a.getAppMerge().getVcAppIconUrl());
		assertEquals("3.3KB", a.getAppMerge().getNAppSize());
		assertEquals("com.c", row("42").getAppMerge().getVcPackageName());

		// Row 43 is saved with package com.c, the package 42 was just given. Deleting by package
		// removes both 42 and 43, leaving only 41.
		files.deleteSingleItemFromDownLoadDataDetailwithvcPackageName(detail("43", "com.c", 0, 1, 0));
		assertEquals(Arrays.asList("41"), ids(files.getScrollDownLoadDetailDataDetail()));
		files.deleteSingleItemFromDownLoadDataDetail(a);
		assertEquals(0, files.getCountFromDownloadingDataDetail());
		// Row 44 is removed by deleteAppSearch and row 45 by
		// deleteAllItemFromDownloadingDataDetail, after which the table is empty.
		detail("44", "com.d", 0, 1, 0);
		files.deleteAppSearch("44");
		detail("45", "com.e", 0, 1, 0);
		files.deleteAllItemFromDownloadingDataDetail();
		assertTrue(files.getScrollDownLoadDetailDataDetail().isEmpty());
	}

	@Test
	public void downloadControllerSplitsRunningAndFinishedDownloads() {
		// One row for each status 0 to 3. Failed 53 is grouped with the running ones but left out
		// of the notification list, and the full list holds all four.
		detail("50", "com.a", 0, 4096, 0);
		detail("51", "com.b", 1024, 4096, 1);
		detail("52", "com.c", 4096, 4096, 2);
		detail("53", "com.d", 1024, 4096, 3);
		DownloadController controller = DownloadController.getInstance();
		assertEquals(Arrays.asList("50", "51", "53"), ids(controller.getListDownLoadingDetail()));
		assertEquals(Arrays.asList("52"), ids(controller.getListDownLoadCompleteDetail()));
		assertEquals(Arrays.asList("50", "51"), ids(controller.getListDownLoadingDetailForNotification()));
		assertEquals(Arrays.asList("50", "51", "52", "53"), ids(controller.getListDownLoadDetail()));
	}

	@Test
	public void fileHelperInstallTableAndChangeToFailed() {
		FileHelper files = FileHelper.getInstance();
		// The baseline count already includes the records start-up wrote, so the checks use
		// installed plus one and back to installed.
		int installed = files.getCountFrominstalltable();
		InstallRecord record = new InstallRecord();
		record.setVcAppName("手电筒");
		record.setVcAppCode("12");
		record.setVcAppPackagename("com.standin.torch");
		record.setnAppSize("3.3KB");
		record.setVcAppVersion("1.2");
		assertTrue(files.isNotInstalled("com.standin.torch"));
		files.saveToInstalltable(record);
		assertFalse(files.isNotInstalled("com.standin.torch"));
		assertEquals(installed + 1, files.getCountFrominstalltable());
		assertTrue(files.getInstallApkName().contains("手电筒"));
		InstallRecord read = null;
		for (InstallRecord r : files.getInstallList()) {
			if ("com.standin.torch".equals(r.getVcAppPackagename())) {
				read = r;
			}
		}
		assertEquals("手电筒", read.getVcAppName());
		assertEquals("12", read.getVcAppCode());
		assertEquals("1.2", read.getVcAppVersion());
		assertEquals("3.3KB", read.getnAppSize());
		files.deleteSingleItemFromInstalltable("com.standin.torch");
		assertTrue(files.isNotInstalled("com.standin.torch"));
		assertEquals(installed, files.getCountFrominstalltable());

		// a download cut off (bytes short of the size) counts as failed; a finished one stays
		detail("60", "com.a", 1024, 4096, 1);
		detail("61", "com.b", 4096, 4096, 2);
		detail("62", "com.c", 0, 4096, 0);
		files.changeToFailed();
		assertEquals(3, row("60").getStatus());
		assertEquals(2, row("61").getStatus());
		assertEquals(3, row("62").getStatus());
		files.changeItemToFailed("61");
		assertEquals(3, row("61").getStatus());
	}
}
