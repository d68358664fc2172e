/*
 * Drives the download flows as a user would under Robolectric: picking a market from a hot-list
 * row's drawer and downloading to external storage, loading and caching a row's icon, and
 * deleting, retrying, installing and uninstalling from the download manager screen. Helpers open
 * HomeActivity, wait for the start-up thread through PhoneApplication.waitFor, build the next
 * activity from the intent the previous one started, and find list children by their text after
 * idling the main looper. State is shared through the FileHelper download and install tables, the
 * files in the download folder and the per-servlet request records of StubServer. Tests read a
 * record count before acting, so later assertions look only at requests made after that point.
 */
package com.mirazo.appsearch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.appsearch.adapter.DownloadListAdapter;
import com.mirazo.appsearch.api.bean.DownLoadDetail;
import com.mirazo.appsearch.app.ConfigurationManager;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.Download;
import com.mirazo.appsearch.constant.Const;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.imageloader.AppsearchCache;
import com.mirazo.appsearch.imageloader.LazyImageLoader;
import com.mirazo.appsearch.stub.StubServer;
import com.mirazo.appsearch.ui.activity.AppDetailInfoActivity;
import com.mirazo.appsearch.ui.activity.AppShowActivity;
import com.mirazo.appsearch.ui.activity.DownLoadListActivity;
import com.mirazo.appsearch.ui.activity.HomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9 and 15: a result row's markets and download, the icons, the download manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	/**
	 * Downloaded files land in this folder under external storage, named as the app name, an
	 * underscore, the app info id and ".apk", for example 音乐播放器_103.apk.
	 */
	private static File downloads() {
		return new File(Environment.getExternalStorageDirectory(), Const.DOWNLOAD_FilePath);
	}

	/** Home once the start-up thread is done; optionally the hot tab, followed to its result list. */
	private static Activity home() {
		// setup() takes the activity through create, start and resume; the wait on
		// isPrepareLoadSuccess keeps later steps from racing the start-up thread's table writes.
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PhoneApplication.waitFor(() -> ConfigurationManager.getInstance().isPrepareLoadSuccess());
		return home;
	}

	/**
	 * The result rows come from a background load, so the list is only returned once at least one
	 * child has been laid out.
	 */
	private static ListView hotList() {
		Activity home = home();
		home.findViewById(R.id.hotapp).performClick();
		AppShowActivity show = Robolectric.buildActivity(AppShowActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = show.findViewById(R.id.app_list_appshow);
		PhoneApplication.waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	/** The shown child of the list whose text view textId says text, or null. */
	private static View child(ViewGroup list, int textId, String text) {
		// Idling first applies pending layout and posted updates. Only children currently laid out
		// are searched, so a row not on screen is reported as null just like a missing one.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without a view of that id give null and are skipped.
			TextView tv = list.getChildAt(i).findViewById(textId);
			if (tv != null && text.equals(tv.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void job8_drawerListsTheMarketsAndOneDownloadsToTheCard() {
		ListView list = hotList();
		View row = child(list, R.id.app_name, "音乐播放器");
		// The download button opens the row's market drawer, a Gallery whose children only exist
		// after the main looper is idled.
		row.findViewById(R.id.app_download_btn).performClick();
		Gallery drawer = row.findViewById(R.id.marketpic);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row.findViewById(R.id.marketlayout).getVisibility());
		List<String> markets = new ArrayList<String>();
		for (int i = 0; i < drawer.getChildCount(); i++) {
			markets.add(((TextView) drawer.getChildAt(i).findViewById(R.id.market_name)).getText().toString());
		}
		assertEquals(Arrays.asList("安智市场", "机锋市场", "天翼空间"), markets);

		// 天翼空间 is the 189store market: a redirect first, then the size from Accept-Length
		int records = StubServer.records("serviceDownloadServlet").size();
		View tianyi = child(drawer, R.id.market_name, "天翼空间");
		drawer.performItemClick(tianyi, drawer.getPositionForView(tianyi), 2);
		// The download runs off the main thread. Waiting for a new server record, then idling,
		// lets the toast posted on completion reach ShadowToast.
		PhoneApplication.waitFor(() -> StubServer.records("serviceDownloadServlet").size() > records);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("音乐播放器" + list.getContext().getString(R.string.downloadtask), ShadowToast.getTextOfLatestToast());
		Download sent = (Download) StubServer.records("serviceDownloadServlet").get(records);
		assertEquals(Long.valueOf(10), sent.getNAppMergeId());
		assertEquals("天翼空间", sent.getVcMarketName());
		// One row for app info id 103 with status 2, the finished status, whose expected and
		// downloaded byte counts both equal the file's length, so the table and the file agree.
		List<DownLoadDetail> table = FileHelper.getInstance().getScrollDownLoadDetailDataDetail();
		assertEquals(1, table.size());
		assertEquals("103", table.get(0).getAppMerge().getNAppInfoId());
		assertEquals(2, table.get(0).getStatus());
		File apk = new File(downloads(), "音乐播放器_103.apk");
		// The file must be longer than Const.COMPRESS_BUFFER, so its length shows more than one
		// buffer of data was written.
		assertTrue(apk.length() > Const.COMPRESS_BUFFER);
		assertEquals(apk.length(), table.get(0).getExpectedBytes());
		assertEquals(apk.length(), table.get(0).getDownloadedBytes());
		NotificationManager nm = (NotificationManager) list.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification is posted under the id R.string.notification_downloading.
		Notification n = shadowOf(nm).getNotification(R.string.notification_downloading);
		assertEquals("应用全能搜 下载管理", n.extras.getString(Notification.EXTRA_TITLE));

		// asked again: already there, nothing new
		drawer.performItemClick(tianyi, drawer.getPositionForView(tianyi), 2);
		// A second request for the same market shows the alreadydown toast, and the table count
		// stays at one, so no duplicate task is added.
		assertEquals(list.getContext().getString(R.string.alreadydown), ShadowToast.getTextOfLatestToast());
		assertEquals(1, FileHelper.getInstance().getCountFromDownloadingDataDetail());
	}

	@Test
	public void job9_iconShowsTheDefaultThenTheScaledIconKeptInMemoryAndOnTheCard() {
		// The paused executor holds every AsyncTask until runAll, so the default logo can be
		// checked before any icon load has run.
		PausedExecutorService iconTasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(iconTasks);
		ListView list = hotList();
		View row = child(list, R.id.app_name, "音乐播放器");
		ImageView logo = row.findViewById(R.id.wedget_logo);
		// The logo's tag holds the icon URL, which is then the key for both the memory cache and
		// the file cache.
		String url = (String) logo.getTag();
		assertEquals(R.drawable.logo_default, shadowOf(logo.getDrawable()).getCreatedFromResId());

		// runAll is called on each poll, so tasks queued after an earlier run also execute before
		// the bitmap is looked up again.
		PhoneApplication.waitFor(() -> {
			iconTasks.runAll();
			return LazyImageLoader.getInstance().loadBitmap(url) != null;
		});
		Bitmap icon = LazyImageLoader.getInstance().loadBitmap(url);
		// assertSame checks that the view shows the very Bitmap held in memory, not a second
		// decode of it.
		assertSame(icon, ((BitmapDrawable) logo.getDrawable()).getBitmap());
		// 36 out of 48 is a scale factor of 0.75 on each side.
		assertEquals(36, icon.getWidth()); // the server's icon is 48 x 48
		assertEquals(36, icon.getHeight());
		File cached = AppsearchCache.getInstance().getFile(url);
		// The cache file sits in Appsearch/filecache under external storage. Its bytes may be
		// written after the bitmap is shown, hence the wait for a non-zero length.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Appsearch/filecache"), cached.getParentFile());
		PhoneApplication.waitFor(() -> cached.length() > 0);

		// the detail screen shows the kept icon at once
		row.findViewById(R.id.clickpart).performClick();
		Activity detail = Robolectric.buildActivity(AppDetailInfoActivity.class,
				shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup().get();
		ImageView detailLogo = detail.findViewById(R.id.appinfo_wedget_logo);
		assertSame(icon, ((BitmapDrawable) detailLogo.getDrawable()).getBitmap());
	}

	/** A download cut off at 1 KB of 4 KB, as the table keeps it. */
	private static DownLoadDetail failed(String id, String name, String file, int icon) {
		AppMerge app = new AppMerge();
		app.setNAppInfoId(id);
		app.setVcAppName(name);
		app.setVcVersionCode("1.0");
		app.setVcAppUrl("http://127.0.0.1:" + PhoneApplication.port + "/files/" + file);
		app.setVcAppIconUrl("http://127.0.0.1:" + PhoneApplication.port + "/icons/" + icon + ".png");
		DownLoadDetail detail = new DownLoadDetail();
		detail.setAppMerge(app);
		detail.setDownloadedBytes(1024);
		detail.setExpectedBytes(4096);
		detail.setStatus(3);
		return detail;
	}

	/**
	 * Returns the dialog the long press opened. The tests press its neutral button to delete and
	 * its positive button to retry.
	 */
	private static AlertDialog longPress(View row) {
		row.performLongClick();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void job15_managerDeletesRetriesInstallsAndUninstalls() throws Exception {
		Activity home = home();
		FileHelper.getInstance().saveToDownloadDataDetail(failed("41", "手电筒", "torch.apk", 4));
		FileHelper.getInstance().saveToDownloadDataDetail(failed("91", "计算器", "calculator.apk", 9));
		// Only the second task gets a partial file on disk, so the delete can be shown to remove
		// the file as well as the row.
		File partial = new File(downloads(), "计算器_91.apk");
		downloads().mkdirs();
		Files.write(partial.toPath(), new byte[1024]);
		home.findViewById(R.id.manager).performClick();
		ActivityController<DownLoadListActivity> manager = Robolectric.buildActivity(DownLoadListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		DownLoadListActivity screen = manager.get();
		ListView list = screen.findViewById(R.id.download_list);
		// Rows are loaded in the background; both saved tasks must be listed before the checks
		// start.
		PhoneApplication.waitFor(() -> list.getChildCount() == 2);
		assertEquals("25%", ((TextView) child(list, R.id.downlist_app_name, "手电筒").findViewById(R.id.downloadresult)).getText());

		// delete: the task and its file
		longPress(child(list, R.id.downlist_app_name, "计算器")).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertNull(child(list, R.id.downlist_app_name, "计算器"));
		assertFalse(partial.exists());
		// After the delete, isNotDownloaded("91") is true, meaning the table no longer holds that
		// id.
		assertTrue(FileHelper.getInstance().isNotDownloaded("91"));

		// retry: downloads anew and shows as finished, not installed
		longPress(child(list, R.id.downlist_app_name, "手电筒")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The retry downloads in the background. The row counts as done once its
		// allreadyInstall_tv view is visible.
		PhoneApplication.waitFor(() -> {
			View row = child(list, R.id.downlist_app_name, "手电筒");
			return row != null && row.findViewById(R.id.allreadyInstall_tv).getVisibility() == View.VISIBLE;
		});
		File apk = new File(downloads(), "手电筒_41.apk");
		assertTrue(apk.length() > Const.COMPRESS_BUFFER);

		// tap: the installer for the file
		child(list, R.id.downlist_app_name, "手电筒").findViewById(R.id.app_download_tv).performClick();
		// Tapping a finished download starts ACTION_VIEW with the package-archive MIME type on the
		// file's own path.
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());

		// the device installs it: the finished task goes, the app is listed as installed
		manager.pause();
		PackageManager pm = screen.getPackageManager();
		// getPackageArchiveInfo reads the package info from the downloaded file, and installing it
		// in the shadow PackageManager makes the device report it as installed.
		shadowOf(pm).installPackage(pm.getPackageArchiveInfo(apk.getPath(), 0));
		screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.standin.torch")));
		shadowOf(Looper.getMainLooper()).idle();
		manager.resume();
		assertEquals(0, list.getAdapter().getCount());
		// The downloadcompleted tab lists installed apps. Tapping an installed app's button starts
		// ACTION_DELETE for its package.
		screen.findViewById(R.id.downloadcompleted).performClick();
		child(list, R.id.downlist_app_name, "手电筒").findViewById(R.id.app_download_tv).performClick();
		Intent uninstall = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.standin.torch", uninstall.getDataString());

		// the device removes it: gone from the installed list
		manager.pause();
		// Removal follows the same pattern: change the shadow PackageManager, broadcast, idle,
		// resume, then check the installed list.
		shadowOf(pm).deletePackage("com.standin.torch");
		screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.standin.torch")));
		shadowOf(Looper.getMainLooper()).idle();
		manager.resume();
		assertNull(child(list, R.id.downlist_app_name, "手电筒"));
	}

	/** A row that showed a finished download, reused for a running one: its button installs nothing. */
	@Test
	public void job15_aReusedRowOfAFinishedDownloadInstallsNothingForARunningOne() {
		// getView(1) builds a row for the finished task, and that row is passed as convertView to
		// getView(0), the running task. If the click on the reused row started any activity,
		// getNextStartedActivity would not be null.
		Activity home = home();
		DownLoadDetail done = failed("41", "手电筒", "torch.apk", 4);
		// Status 2 turns this copy of the failed helper row into a finished download.
		done.setStatus(2);
		ListView list = new ListView(home);
		DownloadListAdapter adapter = new DownloadListAdapter(home, new ArrayList<DownLoadDetail>(Arrays.asList(
				failed("91", "计算器", "calculator.apk", 9))), new ArrayList<DownLoadDetail>(Arrays.asList(done)), list, true, null, null);
		adapter.getView(0, adapter.getView(1, null, list), list).findViewById(R.id.app_download_tv).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** A download that ends while the installed tab shows leaves that tab's list in place. */
	@Test
	public void job15_aDownloadEndingUnderTheInstalledTabKeepsThatList() {
		Activity home = home();
		// The install table must hold the start-up records so the installed tab has rows to show.
		PhoneApplication.waitFor(() -> FileHelper.getInstance().getCountFrominstalltable() > 0);
		home.findViewById(R.id.manager).performClick();
		DownLoadListActivity screen = Robolectric.buildActivity(DownLoadListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = screen.findViewById(R.id.download_list);
		screen.findViewById(R.id.downloadcompleted).performClick();
		// The installed tab's row count is taken before the download ends, to compare against
		// after.
		int installed = list.getAdapter().getCount();
		assertTrue(installed > 0);
		// onDownloadDone is called directly, and the looper is idled so any UI update it posts
		// runs. The count must still match the installed tab.
		screen.onDownloadDone(41);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(installed, list.getAdapter().getCount());
	}
}
