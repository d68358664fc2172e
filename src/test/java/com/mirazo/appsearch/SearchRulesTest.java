package com.mirazo.appsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.mirazo.appsearch.api.SearchProgressEvent;
import com.mirazo.appsearch.bean.pojo.PageInation;
import com.mirazo.appsearch.bean.pojo.SearchParam;
import com.mirazo.appsearch.handler.HandlerAppMergeServlet;
import com.mirazo.appsearch.stub.StubServer;
import com.mirazo.appsearch.util.CacheAccessData;
import com.mirazo.appsearch.util.LazyAutoComplete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the search and list screens rest on: PageInation's windows, the request stack of LazyAutoComplete. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

	/** Pages on as AppShowActivity does after each page; returns the new window. */
	private static List<Integer> next(PageInation p) {
		p.setStart(p.getFinish());
		p.calculate();
		return window(p);
	}

	private static List<Integer> window(PageInation p) {
		return Arrays.asList(p.getStart(), p.getFinish());
	}

	private static List<Integer> ids(int n) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 1; i <= n; i++) {
			ids.add(i);
		}
		return ids;
	}

	@Test
	public void pageWindows() {
		// list form (search): the first 8 come with the answer, the ids after them are paged 8 at a time
		PageInation list = JSON.parseObject(JSON.toJSONString(new PageInation(ids(20), Collections.emptyList(), true)), PageInation.class);
		assertEquals(20, list.getTotalRecords());
		assertEquals(ids(20).subList(8, 20), list.getResultList());
		assertEquals(Arrays.asList(0, 8), window(list));
		assertEquals(Arrays.asList(8, 12), next(list));
		assertEquals(Arrays.asList(12, 12), next(list));
		PageInation nine = new PageInation(ids(9), Collections.emptyList(), true);
		assertEquals(Arrays.asList(9), nine.getResultList());
		assertEquals(Arrays.asList(0, 1), window(nine));
		assertEquals(Arrays.asList(0, 0), window(new PageInation(ids(5), Collections.emptyList(), true)));
		assertEquals(Arrays.asList(0, 0), window(new PageInation(ids(8), Collections.emptyList(), true)));

		// count form (categories): the window after the first 8, as offsets into all the records
		PageInation count = JSON.parseObject(JSON.toJSONString(new PageInation(20, Collections.emptyList(), true)), PageInation.class);
		assertEquals(20, count.getTotalRecords());
		assertNull(count.getResultList());
		assertEquals(Arrays.asList(8, 16), window(count));
		assertEquals(Arrays.asList(16, 20), next(count));
		assertEquals(Arrays.asList(20, 20), next(count));
		assertEquals(Arrays.asList(8, 9), window(new PageInation(9, Collections.emptyList(), true)));
		assertEquals(Arrays.asList(5, 5), window(new PageInation(5, Collections.emptyList(), true)));

		// the answer's rows travel as JSON text; a clone keeps its own window
		PageInation rows = new PageInation(ids(9), Arrays.asList("a", "b"), true);
		assertEquals("[\"a\",\"b\"]", rows.getJsonObj());
		PageInation copy = rows.clone();
		next(copy);
		assertEquals(Arrays.asList(0, 1), window(rows));
	}

	/** Hot (type 2) and rising (type 3) lists: cache ids 1 and 2 of CacheAccessData. */
	@Test
	public void requestStack() throws Exception {
		Stack<Integer> stack = CacheAccessData.getInstance().getRequestStack();
		SparseArray<Object> cache = CacheAccessData.getInstance().getCacheData();
		LazyAutoComplete lazy = new LazyAutoComplete();
		Listener hot = new Listener(), hotAgain = new Listener();
		synchronized (StubServer.class) { // the stand-in answers nothing meanwhile: a slow network
			lazy.loadRecommendApp(2, hot);
			PhoneApplication.waitFor(() -> stack.contains(1));
			// asked again while the first load is on top of the stack: no second load, no answer
			lazy.loadRecommendApp(2, hotAgain);
			hotAgain.end();
			assertEquals(1, hotAgain.calls.size());
			// rising asked before hot's answer: rising is on top now (pushed here, as its load
			// does, so that no second load writes the cache at the same time)
			stack.push(2);
		}
		hot.end();
		// only the last asked reports; the earlier one still fills the cache
		assertEquals(Arrays.asList("start 1"), hot.calls);
		assertEquals(16, ((PageInation) cache.get(1)).getTotalRecords());
		assertEquals(Arrays.asList(1, 2), stack);

		// a second visit is answered from the cache, with a copy
		((PageInation) cache.get(1)).setTotalRecords(99);
		Listener cached = new Listener();
		lazy.loadRecommendApp(2, cached);
		cached.end();
		assertEquals(99, cached.page.getTotalRecords());
		assertNotSame(cache.get(1), cached.page);

		// a failed load reports the failure and takes its id off the stack, so it can be asked again
		Listener failed = new Listener();
		lazy.loadSoftorGameTopicsApp(0, "游戏", null, failed);
		failed.end();
		assertEquals(Arrays.asList("start 101", "failed"), failed.calls);
		assertFalse(stack.contains(101));
		assertTrue(stack.contains(2));
	}

	/** A topic's apps are cached under a key of their own, not under a category's (101: the first game category). */
	@Test
	public void topicKeys() throws Exception {
		LazyAutoComplete lazy = new LazyAutoComplete();
		Listener category = new Listener(), topic = new Listener();
		lazy.loadSoftorGameTopicsApp(0, "游戏", "益智休闲", category);
		category.end();
		lazy.loadTopicsApp(96, topic);
		topic.end();
		assertEquals(Arrays.asList("start -101", "success -101"), topic.calls);
		assertEquals(0, topic.page.getTotalRecords());
	}

	/** A call the server cannot read is answered 400; the handler's one connection serves the next call. */
	@Test
	public void anErrorReplyLeavesTheHandlerUsable() throws Exception {
		HandlerAppMergeServlet handler = new HandlerAppMergeServlet();
		SearchParam param = new SearchParam();
		assertNull(handler.selectAutoTip(null));
		assertNotNull(handler.selectAutoTip("音乐"));
		assertNull(handler.selectSearch(param, true)); // no keyword
		param.setKeyword("音乐");
		assertNotNull(handler.selectSearch(param, true));
		assertNull(handler.selectRecommendApp(1, true)); // only types 2 and 3
		assertEquals(16, handler.selectRecommendApp(2, true).getTotalRecords());
	}

	private static class Listener implements SearchProgressEvent {
		final List<String> calls = Collections.synchronizedList(new ArrayList<>());
		volatile Thread thread;
		volatile PageInation page;

		public void searchStart(int id) {
			thread = Thread.currentThread();
			calls.add("start " + id);
		}

		public void searchSuccess(Object result, int id, String level2) {
			page = (PageInation) result;
			calls.add("success " + id);
		}

		public void searchFailed() {
			calls.add("failed");
		}

		/** Waits until the load's thread has ended. */
		void end() throws InterruptedException {
			PhoneApplication.waitFor(() -> thread != null);
			thread.join(20000);
			assertFalse(thread.isAlive());
		}
	}
}
