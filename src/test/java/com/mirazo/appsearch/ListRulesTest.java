/*
 * Checks the rules under the lists. DownloadNumStrategy turns a count into a text range, and a
 * page load that fails while StubServer is stopped changes neither the rows nor the footer, so
 * scrolling again asks for the same page. A second scroll before a page is shown, or a late page
 * of an earlier list, adds no rows. LazyAutoComplete's request stack and cache let a list load run
 * once and serve later requests a copy. The tests reuse ListJobsTest's helpers, and pageLoading
 * spots a page load by an AppShowActivity inner-class frame on any thread.
 */
package com.mirazo.appsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.widget.ListView;

import com.mirazo.appsearch.api.SearchProgressEvent;
import com.mirazo.appsearch.bean.pojo.PageInation;
import com.mirazo.appsearch.stub.StubServer;
import com.mirazo.appsearch.ui.activity.AppShowActivity;
import com.mirazo.appsearch.util.CacheAccessData;
import com.mirazo.appsearch.util.DownloadNumStrategy;
import com.mirazo.appsearch.util.LazyAutoComplete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules the lists of jobs 4 to 7 rest on: download ranges, the page window on failure, the list cache. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

	@Test
	public void downloadCountsShowAsRanges() {
		DownloadNumStrategy ranges = DownloadNumStrategy.getInstance();
		// The range width grows with the count: 500 wide at 499 and 1500, 5000 wide at 23456 and
		// 27000, 50000 wide at 999999; from 1000000 up one open-ended text.
		assertEquals("[0,500]", ranges.getDownloadNum(0));
		assertEquals("[0,500]", ranges.getDownloadNum(499));
		assertEquals("[500,1000]", ranges.getDownloadNum(500));
		assertEquals("[500,1000]", ranges.getDownloadNum(999));
		assertEquals("[1000,1500]", ranges.getDownloadNum(1499));
		assertEquals("[1500,2000]", ranges.getDownloadNum(1500));
		assertEquals("[20000,25000]", ranges.getDownloadNum(23456));
		assertEquals("[25000,30000]", ranges.getDownloadNum(27000));
		assertEquals("[950000,1000000]", ranges.getDownloadNum(999999));
		assertEquals("[100万次以上]", ranges.getDownloadNum(1000000));
	}

	@Test
	public void failedPageKeepsItsWindowAndScrollingAgainLoadsIt() throws Exception {
		AppShowActivity show = ListJobsTest.openTab(R.id.hotapp);
		ListView list = ListJobsTest.list(show);
		// With the server down, the next page load fails.
		StubServer.stop();
		try {
			// The scroll to the end starts the failing load; settle waits for it to end, then the
			// list goes back to the top.
			list.setSelection(list.getAdapter().getCount() - 1);
			ListJobsTest.settle();
			list.setSelection(0);
			ListJobsTest.settle();
			// Still 8 rows and a footer: the failure did not move the page window past rows 9 to
			// 16.
			assertEquals(8, ListJobsTest.names(list).size());
			assertEquals(1, list.getFooterViewsCount());
		} finally {
			// Restarting in finally on the port the app was pointed at keeps the server up for
			// later tests even when an assert fails.
			StubServer.start(PhoneApplication.port);
		}
		ListJobsTest.scrollToEnd(list, 16);
		assertEquals(ListJobsTest.HOT, ListJobsTest.names(list));
	}

	/** Whether a page load of the screen is running. */
	private static boolean pageLoading() {
		return Thread.getAllStackTraces().values().stream().anyMatch(s -> Arrays.stream(s)
				.anyMatch(f -> f.getClassName().startsWith(AppShowActivity.class.getName() + "$")));
	}

	/** A scroll after a page has come but before the screen shows it asks for no second copy. */
	@Test
	public void aScrollBeforeAPageIsShownLoadsItOnce() throws Exception {
		AppShowActivity show = ListJobsTest.openTab(R.id.hotapp);
		ListView list = ListJobsTest.list(show);
		// The page load posts its result to this Handler; a waiting message of what 1 is a page
		// that has come but is not shown.
		Handler pages = ReflectionHelpers.getField(show, "pageHandler");
		// Rows 1 to 8 of 9 in view puts the last row on screen, which asks for the next page.
		show.onScroll(list, 1, 8, 9);
		// Sleeping without idling the main looper keeps the page message unshown while its load
		// thread ends.
		while (!pages.hasMessages(1) || pageLoading()) {
			Thread.sleep(20);
		}
		// The same scroll in that gap; the final check of exactly 16 names shows the page was
		// added once.
		show.onScroll(list, 1, 8, 9);
		ListJobsTest.settle();
		assertEquals(ListJobsTest.HOT, ListJobsTest.names(list));
	}

	/** A page of the hot list that comes once the rising list shows is not added to it. */
	@Test
	public void aPageOfAnEarlierListIsNotAddedToTheNextOne() {
		AppShowActivity show = ListJobsTest.openTab(R.id.hotapp);
		ListView list = ListJobsTest.list(show);
		show.findViewById(R.id.upapp).performClick();
		ListJobsTest.settle();
		List<String> rising = ListJobsTest.names(list);
		show.findViewById(R.id.hotapp).performClick(); // from the cache
		ListJobsTest.settle();
		synchronized (StubServer.class) { // the stand-in answers nothing meanwhile: a slow network
			// Asking for the hot list's second page starts a load that cannot get its answer until
			// this block ends.
			list.setSelection(list.getAdapter().getCount() - 1);
			PhoneApplication.waitFor(ListRulesTest::pageLoading);
			show.findViewById(R.id.upapp).performClick(); // from the cache
			PhoneApplication.waitFor(() -> rising.equals(ListJobsTest.names(list)));
		}
		// Leaving the block lets the hot page come; the rising list must stay as it was, footer
		// included.
		ListJobsTest.settle();
		assertEquals(rising, ListJobsTest.names(list));
		assertEquals(1, list.getFooterViewsCount());
	}

	/** Records what a list load tells its screen. */
	static class Screen implements SearchProgressEvent {
		final List<Object> shown = new ArrayList<>();
		int started;

		public void searchStart(int id) {
			started++;
		}

		public void searchSuccess(Object result, int id, String level2) {
			shown.add(result);
		}

		public void searchFailed() {
			shown.add("failed");
		}
	}

	@Test
	public void aListLoadIsAskedOnceThenServedFromTheCache() {
		// The hot list's ordinal is both its cache key and its entry on the request stack.
		int hot = CacheAccessData.CacheObject.selectRecommendApp_2.ordinal();
		CacheAccessData cache = CacheAccessData.getInstance();
		// a load of the same list under way: the second request only waits for it
		cache.getRequestStack().push(hot);
		Screen waiting = new Screen();
		new LazyAutoComplete().loadRecommendApp(2, waiting);
		ListJobsTest.settle();
		assertEquals(1, waiting.started);
		// Popping the pushed entry lets the next request run a real load.
		cache.getRequestStack().pop();

		Screen first = new Screen();
		new LazyAutoComplete().loadRecommendApp(2, first);
		PhoneApplication.waitFor(() -> first.shown.size() == 1);
		PageInation page = (PageInation) first.shown.get(0);
		assertEquals(8, page.getFinish() - page.getStart());
		// After its load the hot list's id stays on the stack, with the page in the cache.
		assertEquals(hot, (int) cache.getRequestStack().peek());
		assertTrue(cache.getCacheData().get(hot) instanceof PageInation);
		// The waiting request still gets nothing after the real load ends.
		assertEquals(0, waiting.shown.size());

		Screen second = new Screen();
		new LazyAutoComplete().loadRecommendApp(2, second);
		PhoneApplication.waitFor(() -> second.shown.size() == 1);
		// A cache hit hands out a different object with the same rows and pushes nothing, so the
		// stack keeps one entry.
		assertNotSame(cache.getCacheData().get(hot), second.shown.get(0));
		assertEquals(page.getJsonObj(), ((PageInation) second.shown.get(0)).getJsonObj());
		assertEquals(1, cache.getRequestStack().size());
	}
}
