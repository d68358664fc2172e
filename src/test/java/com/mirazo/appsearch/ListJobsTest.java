/*
 * Drives the home screen's guide bar under Robolectric and checks the lists AppShowActivity shows:
 * the hot and rising lists with paging and caching, the guess list per user, and topics and
 * categories with offset paging and back. Tests open a tab through openTab, which clicks a home
 * view, builds the screen from the intent that click started, and settles. settle polls every
 * thread's stack until no list or page load remains, then idles the main looper. names reads the
 * rows from the adapter without the footer, whose count the tests treat as 1 while more pages
 * remain and 0 after the last.
 */
package com.mirazo.appsearch;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirazo.appsearch.bean.pojo.Browse;
import com.mirazo.appsearch.bean.pojo.Download;
import com.mirazo.appsearch.handler.HandlerBrowseServlet;
import com.mirazo.appsearch.manager.ClientManager;
import com.mirazo.appsearch.stub.StubServer;
import com.mirazo.appsearch.ui.activity.AppShowActivity;
import com.mirazo.appsearch.ui.activity.HomeActivity;
import com.mirazo.appsearch.util.LazyAutoComplete;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 to 7: the guide bar's lists, topics and categories, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

	/**
	 * The hot list's 16 names in the order the server sends them; its first page is the first 8.
	 */
	static final List<String> HOT = asList("音乐播放器", "手电筒", "清理大师", "天气预报", "极速赛车", "文件管家", "短信助手", "闹钟",
			"中国象棋", "省电助手", "方块消除", "流量监控", "数独", "备份助手", "应用全能搜", "计算器");

	/** Home screen, a guide bar tab, and the screen it opens once its loads are done. */
	static AppShowActivity openTab(int tab) {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The click is made only once ClientManager holds a user, which the home screen's start
		// sets up off the main thread.
		PhoneApplication.waitFor(() -> ClientManager.getInstance().getUser() != null);
		return openTab(home, tab);
	}

	static AppShowActivity openTab(Activity home, int tab) {
		home.findViewById(tab).performClick();
		// The screen is built from the very intent the click fired, so it gets that tab's extras.
		Intent next = shadowOf(home).getNextStartedActivity();
		AppShowActivity show = Robolectric.buildActivity(AppShowActivity.class, next).setup().get();
		// The first page load must end before a caller reads the list.
		settle();
		return show;
	}

	/** Waits until no list load or page load of the app runs, then lets the screen show the result. */
	static void settle() {
		PhoneApplication.waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				// A list load runs on a thread whose class is named under LazyAutoComplete, so any
				// such thread alive means a load is still going.
				if (t.getKey().getClass().getName().startsWith(LazyAutoComplete.class.getName())) {
					return false;
				}
				for (StackTraceElement f : t.getValue()) {
					// A frame of any AppShowActivity inner class, on any thread, marks a running
					// page load.
					if (f.getClassName().startsWith(AppShowActivity.class.getName() + "$")) {
						return false;
					}
				}
			}
			return true;
		});
		// Finished threads post their results to the main looper; idling runs those messages so
		// the rows reach the adapter.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(Activity show) {
		return show.findViewById(R.id.app_list_appshow);
	}

	/** The name each row of the list shows (app rows and topic or category rows). */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// The adapter's count includes the footer views after the rows, so they are subtracted to
		// leave rows only.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// App rows carry app_name, while topic and category rows carry topics_name instead.
			TextView name = row.findViewById(R.id.app_name) != null ? row.findViewById(R.id.app_name) : row.findViewById(R.id.topics_name);
			names.add(name.getText().toString());
		}
		return names;
	}

	/** Scrolls to the list's end and waits for the next page. */
	static void scrollToEnd(ListView list, int rows) {
		// Selecting the last item, the footer, puts the list's end in view, which asks the screen
		// for the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		// rows is the total expected after the page, e.g. 16 once the hot list's second page of 8
		// arrives.
		PhoneApplication.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= rows);
		settle();
	}

	@Test
	public void hotAndRisingListsPageAndAreCached() {
		AppShowActivity show = openTab(R.id.hotapp);
		ListView list = list(show);
		assertEquals(HOT.subList(0, 8), names(list));
		assertEquals(1, list.getFooterViewsCount());
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("4.2", ((TextView) top.findViewById(R.id.app_version)).getText().toString());
		assertEquals(4.5f, ((RatingBar) top.findViewById(R.id.appinfo_rating_bar)).getRating(), 0f);
		scrollToEnd(list, 16);
		assertEquals(HOT, names(list));
		assertEquals(0, list.getFooterViewsCount());

		// The rising list replaces the hot one in the same ListView.
		show.findViewById(R.id.upapp).performClick();
		settle();
		assertEquals(asList("应用全能搜", "方块消除", "音乐播放器", "清理大师", "天气预报", "省电助手", "闹钟", "极速赛车"), names(list));
		assertEquals(1, list.getFooterViewsCount());

		// the second visit shows the whole list seen before, where the server would send a first page of 8
		show.findViewById(R.id.hotapp).performClick();
		settle();
		assertEquals(HOT, names(list));
	}

	/** Gives the current user more visits of the racing game than of anything else. */
	static void browseRacingGameMost(long user) {
		// Starting at 1 gives the racing game more visits than all of this user's existing browse
		// and download records together: 3 browses and 2 downloads give 6 new browses.
		int seen = 1;
		for (Object r : StubServer.records("serviceBrowseServlet")) {
			seen += user == ((Browse) r).getNUserId() ? 1 : 0;
		}
		for (Object r : StubServer.records("serviceDownloadServlet")) {
			seen += user == ((Download) r).getNUserId() ? 1 : 0;
		}
		for (int i = 0; i < seen; i++) {
			Browse browse = new Browse();
			browse.setNUserId(user);
			browse.setNAppMergeId(15L);
			new HandlerBrowseServlet().insert(browse);
		}
	}

	@Test
	public void guessListIsForTheCurrentUser() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PhoneApplication.waitFor(() -> ClientManager.getInstance().getUser() != null);
		// The history is written before the tab opens, so the guess list's load sees it.
		browseRacingGameMost(ClientManager.getInstance().getUser().getNUserId());
		ListView list = list(openTab(home, R.id.guessapp));
		assertEquals("极速赛车", names(list).get(0));
		assertEquals(8, names(list).size());
	}

	@Test
	public void guessListWithoutUserIsForUserZero() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PhoneApplication.waitFor(() -> ClientManager.getInstance().getUser() != null);
		browseRacingGameMost(ClientManager.getInstance().getUser().getNUserId());
		// Clearing the user after writing that history shows the history no longer steers the
		// list.
		ClientManager.getInstance().setUser(null);
		ListView list = list(openTab(home, R.id.guessapp));
		// nobody's history: the best scored first
		assertEquals(asList("应用全能搜", "清理大师", "音乐播放器"), names(list).subList(0, 3));
	}

	@Test
	public void topicsShowIconsAndDescriptionsAndOpenTheirApps() {
		AppShowActivity show = openTab(R.id.topicapp);
		show.findViewById(R.id.zhuantiapp).performClick();
		settle();
		ListView list = list(show);
		assertEquals(asList("装机必备", "休闲游戏", "手机管家", "影音娱乐"), names(list));
		// getChildAt returns a laid-out row, so the click below reaches the list's real child and
		// not a fresh adapter view.
		View first = list.getChildAt(0);
		assertEquals("新手机必装的实用应用", ((TextView) first.findViewById(R.id.topicsdescription)).getText().toString());
		assertEquals(R.drawable.installed, shadowOf(first.findViewById(R.id.topics_icon).getBackground()).getCreatedFromResId());

		// Clicking a topic row loads that topic's apps into the same ListView.
		first.performClick();
		settle();
		assertEquals(asList("应用全能搜", "文件管家", "清理大师", "短信助手", "天气预报"), names(list));
	}

	@Test
	public void categoriesListTheirAppsPagedByOffsetAndBackReturns() {
		AppShowActivity show = openTab(R.id.topicapp);
		ListView list = list(show);
		show.findViewById(R.id.gametopic).performClick();
		settle();
		assertEquals(asList("益智休闲", "竞速赛车", "棋牌桌游"), names(list));
		show.findViewById(R.id.classification).performClick();
		settle();
		List<String> soft = asList("系统工具", "影音娱乐", "聊天通讯", "生活助手");
		assertEquals(soft, names(list));

		list.getChildAt(0).performClick();
		settle();
		assertEquals(asList("应用全能搜", "文件管家", "省电助手", "手电筒", "清理大师", "流量监控", "备份助手", "闹钟"), names(list));
		// The label counts all 9 apps while only the first page of 8 is shown.
		assertEquals("共找到 9 个应用", ((TextView) show.findViewById(R.id.temp_searchsize)).getText().toString());
		// The ninth app comes as a page asked for by offset after the first 8.
		scrollToEnd(list, 9);
		assertEquals("计算器", names(list).get(8));
		assertEquals(0, list.getFooterViewsCount());

		// Back from a category's apps returns to the category list, not away from the screen.
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals(soft, names(list));
	}
}
