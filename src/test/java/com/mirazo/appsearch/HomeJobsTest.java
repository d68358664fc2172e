/*
 * Runs home-screen journeys under Robolectric: start-up with service binding and reports to the
 * server, autocomplete suggestions, keyword search with paging, the search error cases, and the
 * layout's response to the keyboard. Background work is awaited with PhoneApplication.waitFor and
 * posted UI work by idling the main looper. StubServer's per-servlet records show what the app
 * sent, and counts are read before acting so only later requests are inspected.
 */
package com.mirazo.appsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.appsearch.api.bean.DownLoadDetail;
import com.mirazo.appsearch.app.ConfigurationManager;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.InstallRecord;
import com.mirazo.appsearch.bean.pojo.User;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.manager.ClientManager;
import com.mirazo.appsearch.stub.StubServer;
import com.mirazo.appsearch.ui.activity.AppShowActivity;
import com.mirazo.appsearch.ui.activity.HomeActivity;
import com.mirazo.appsearch.util.LazyAutoComplete;
import com.mirazo.appsearch.viewfactory.AutoCompleteTextViewWeget;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1, 2, 3 and 18, each run from HomeActivity as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/** Job 1: home screen, bound service, user, install records; a second start marks an unfinished download failed. */
	@Test
	public void start() {
		// The install-report count is taken before HomeActivity starts, so the record at index
		// sent is the one this start produced.
		int sent = StubServer.records("serviceInstallRecordServlet").size();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		for (int id : new int[] {R.id.appsearch_logo, R.id.searchpart_home, R.id.guidebar}) {
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		}
		// The private mBoundService field is read by reflection; a non-null value shows the
		// service was bound during setup.
		assertNotNull(ReflectionHelpers.getField(home, "mBoundService"));
		// All three must hold: the start-up flag, at least one install record, and a new install
		// report on the server.
		PhoneApplication.waitFor(() -> ConfigurationManager.getInstance().isPrepareLoadSuccess()
				&& FileHelper.getInstance().getCountFrominstalltable() > 0
				&& StubServer.records("serviceInstallRecordServlet").size() > sent);
		assertEquals(PhoneApplication.IMSI, ClientManager.getInstance().getUser().getNImsi());
		assertTrue(StubServer.records("serviceUserServlet").stream().anyMatch(u -> PhoneApplication.IMSI.equals(((User) u).getNImsi())));
		// The first install record is the app's own package.
		assertEquals(home.getPackageName(), FileHelper.getInstance().getInstallList().get(0).getVcAppPackagename());
		InstallRecord reported = (InstallRecord) StubServer.records("serviceInstallRecordServlet").get(sent);
		assertEquals(home.getPackageName(), reported.getVcAppPackagename());

		// a download left half done, then the app starts again on the same phone
		DownLoadDetail unfinished = new DownLoadDetail();
		unfinished.setAppMerge(new AppMerge());
		unfinished.getAppMerge().setNAppInfoId("21");
		unfinished.setDownloadedBytes(1000);
		unfinished.setExpectedBytes(3300);
		unfinished.setStatus(1);
		FileHelper.getInstance().saveToDownloadDataDetail(unfinished);
		// Calling onCreate on the application again reruns start-up. The saved row, at status 1
		// with 1000 of 3300 bytes, must come back as status 3.
		RuntimeEnvironment.getApplication().onCreate();
		PhoneApplication.waitFor(() -> ConfigurationManager.getInstance().isPrepareLoadSuccess());
		assertEquals(3, FileHelper.getInstance().getScrollDownLoadDetailDataDetail().get(0).getStatus());
	}

	/** Job 2: names matching the typed text drop down; a late answer for erased text shows nothing; Enter picks one. */
	@Test
	public void suggestions() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AutoCompleteTextViewWeget box = home.findViewById(R.id.auto_complete_weget);
		box.requestFocus();
		// Both setText calls run while the StubServer class lock is held, so the box is empty
		// before any answer for the first text can come back.
		synchronized (StubServer.class) { // the stand-in answers nothing meanwhile: a slow network
			box.setText("手机");
			box.setText("");
		}
		// Waits until no thread whose class name starts with LazyAutoComplete's is still alive,
		// then idles so any result that thread posted has reached the box.
		PhoneApplication.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(LazyAutoComplete.class.getName())));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(box.isPopupShowing());

		box.setText("象棋");
		PhoneApplication.waitFor(box::isPopupShowing);
		// The typed text 象棋 yields exactly one suggestion.
		assertEquals(1, box.getAdapter().getCount());
		assertEquals("中国象棋", box.getAdapter().getItem(0));

		// Enter on the highlighted name goes the dropdown pick's way: it searches that name
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(AppShowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("中国象棋", next.getStringExtra("keyword"));
	}

	/** Job 3: the search button opens the results with the count; scrolling loads the next page. */
	@Test
	public void keywordSearch() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((TextView) home.findViewById(R.id.auto_complete_weget)).setText("手机");
		home.findViewById(R.id.searchbtn).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("手机", next.getStringExtra("keyword"));
		// A search from the button carries searchType 0.
		assertEquals(0, next.getIntExtra("searchType", -1));

		AppShowActivity show = Robolectric.buildActivity(AppShowActivity.class, next).setup().get();
		ListView list = show.findViewById(R.id.app_list_appshow);
		PhoneApplication.waitFor(() -> list.getAdapter() != null);
		// The header shows a total of 9 while the first page holds 8 rows. Selecting position 8
		// reaches the footer, which loads the ninth row, and once all 9 are in, the footer is
		// removed.
		assertEquals(show.getString(R.string.searchsize, 9), ((TextView) show.findViewById(R.id.temp_searchsize)).getText().toString());
		assertEquals(8, rows(list));
		list.setSelection(8);
		PhoneApplication.waitFor(() -> rows(list) == 9);
		assertEquals(0, list.getFooterViewsCount());
	}

	/** Job 3's mistakes: over 40 characters, an empty box, the same keyword twice, no network. */
	@Test
	public void keywordSearchMistakes() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AutoCompleteTextViewWeget box = home.findViewById(R.id.auto_complete_weget);
		// A char array of 41 NULs with each replaced by 搜 gives 41 characters. The overfourty
		// toast appears on typing alone, before any search.
		box.setText(new String(new char[41]).replace('\0', '搜'));
		assertEquals(home.getString(R.string.overfourty), ShadowToast.getTextOfLatestToast());

		// With the box empty, the search uses the box's hint as its keyword.
		box.setText("");
		home.findViewById(R.id.searchbtn).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(box.getHint().toString(), next.getStringExtra("keyword"));

		AppShowActivity show = Robolectric.buildActivity(AppShowActivity.class, next).setup().get();
		((TextView) show.findViewById(R.id.auto_complete_weget)).setText("象棋");
		// The first search for 象棋 is awaited until the count 1 is shown. The same keyword clicked
		// again gives the request_later_click toast.
		show.findViewById(R.id.searchbtn).performClick();
		TextView size = show.findViewById(R.id.temp_searchsize);
		PhoneApplication.waitFor(() -> show.getString(R.string.searchsize, 1).equals(size.getText().toString()));
		show.findViewById(R.id.searchbtn).performClick();
		assertEquals(show.getString(R.string.request_later_click), ShadowToast.getTextOfLatestToast());

		// With a disconnected Wi-Fi network set as active, the search shows the outline toast and
		// starts no activity.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.DISCONNECTED));
		box.setText("手机");
		home.findViewById(R.id.searchbtn).performClick();
		assertEquals(home.getString(R.string.outline), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** Job 18: the keyboard shrinks the home layout: logo and guide bar hide, and come back after. */
	@Test
	public void keyboardResize() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View content = home.findViewById(android.R.id.content);
		View logo = home.findViewById(R.id.appsearch_logo);
		View guide = home.findViewById(R.id.guidebar);
		// A bottom padding of 200 shrinks the content area as the keyboard would. idleFor(100 ms)
		// runs the posted layout checks, which hide the logo and guide bar while keeping the
		// search part shown.
		content.setPadding(0, 0, 0, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, logo.getVisibility());
		assertEquals(View.GONE, guide.getVisibility());
		assertTrue(home.findViewById(R.id.searchpart_home).isShown());
		content.setPadding(0, 0, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertEquals(View.VISIBLE, guide.getVisibility());
	}

	/**
	 * Footer views are subtracted, so the loading footer is not counted as a result row.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}
}
