/*
 * Robolectric tests that walk from the home screen through a search to the detail screen of app
 * 16, then check its fields, guess strip, comments, sharing and feedback. Each test builds a fresh
 * chain with openChessDetail and checks both the screen and the request objects that StubServer
 * keeps per servlet name. Records pile up across tests, so a count taken before an action, used
 * with since or skip, picks out only what that action sent. Background loading is always awaited
 * with PhoneApplication.waitFor rather than assumed done.
 */
package com.mirazo.appsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.Browse;
import com.mirazo.appsearch.bean.pojo.PrickRecord;
import com.mirazo.appsearch.bean.pojo.Share;
import com.mirazo.appsearch.bean.pojo.UserMark;
import com.mirazo.appsearch.download.DownloadController;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.manager.ClientManager;
import com.mirazo.appsearch.stub.StubServer;
import com.mirazo.appsearch.ui.activity.AppDetailInfoActivity;
import com.mirazo.appsearch.ui.activity.AppShowActivity;
import com.mirazo.appsearch.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 10 to 14: the detail screen of 中国象棋 (app 16), opened from a search result row. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

	/** Home, search "象棋", click the result row, follow the started detail screen. */
	private static AppDetailInfoActivity openChessDetail() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// the start has loaded the user and recorded the phone's apps (this one) in the install table
		PhoneApplication.waitFor(() -> ClientManager.getInstance().getUser() != null
				&& FileHelper.getInstance().getCountFrominstalltable() > 0);
		((TextView) home.findViewById(R.id.auto_complete_weget)).setText("象棋");
		// The search button starts the result screen. getNextStartedActivity pops that intent, so
		// the next screen is built with its extras.
		home.findViewById(R.id.searchbtn).performClick();
		AppShowActivity show = Robolectric.buildActivity(AppShowActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = show.findViewById(R.id.app_list_appshow);
		// The result adapter fills in the background, so the row is read only once the list has
		// entries.
		PhoneApplication.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The first row is built through the adapter, not found in the list, and the click goes to
		// its clickpart child, which starts the detail screen.
		list.getAdapter().getView(0, null, list).findViewById(R.id.clickpart).performClick();
		Intent next = shadowOf(show).getNextStartedActivity();
		return Robolectric.buildActivity(AppDetailInfoActivity.class, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the servlet has more than before records, then returns only the newer ones as a
	 * subList view; with before 3 and five records it returns entries 3 and 4.
	 */
	private static List<Object> since(String servlet, int before) {
		PhoneApplication.waitFor(() -> StubServer.records(servlet).size() > before);
		List<Object> all = StubServer.records(servlet);
		return all.subList(before, all.size());
	}

	/** The strip is filled once RequstData is done (guess list and the opened app's market). */
	private static void waitForGuessStrip(Activity detail) {
		PhoneApplication.waitFor(() -> detail.findViewById(R.id.guess_you_like_ivs).getVisibility() == View.VISIBLE);
	}

	@Test
	public void job10_detailShowsTheAppItsMarketsDownloadAndABrowse() {
		// Counted before the screen opens, because opening it is what sends the browse record.
		int browses = StubServer.records("serviceBrowseServlet").size();
		AppDetailInfoActivity detail = openChessDetail();
		// The author field fills once the detail data arrives, so a non-empty author marks the
		// screen as loaded.
		PhoneApplication.waitFor(() -> text(detail, R.id.appinfo_author_tv).length() > 0);
		assertEquals("中国象棋", text(detail, R.id.appinfo_app_name));
		assertEquals("3.3KB", text(detail, R.id.appinfo_app_size_tv));
		assertEquals("疾风游戏", text(detail, R.id.appinfo_author_tv));
		assertEquals("2013-03-19", text(detail, R.id.appinfo_publish_time_tv));
		assertEquals("[85000,90000]", text(detail, R.id.appinfo_downloadtimes_tv));
		assertEquals("人机对战和残局挑战，手机上下象棋。", text(detail, R.id.appinfo_content_tv));
		// The first browse after the count is the one this opening sent, and it carries app 16 and
		// the loaded user.
		Browse browse = (Browse) since("serviceBrowseServlet", browses).get(0);
		assertEquals(16L, (long) browse.getNAppMergeId());
		assertEquals(ClientManager.getInstance().getUser().getNUserId(), browse.getNUserId());

		// Download shows the market gallery, with three entries for this app.
		detail.findViewById(R.id.appinfo_app_download).performClick();
		Gallery gallery = detail.findViewById(R.id.appdetail_marketpic);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(3, gallery.getAdapter().getCount());
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		// 机锋市场 first: its nAppInfoId 161 is queued
		PhoneApplication.waitFor(() -> DownloadController.getInstance().getListRunnable().containsKey(161));
		// The test then waits until DownloadController reports its pool idle.
		PhoneApplication.waitFor(() -> DownloadController.getInstance().isPoolIdle());
	}

	@Test
	public void job11_guessStripShowsFourAppsAndTappingOneSwitchesTheDetail() {
		AppDetailInfoActivity detail = openChessDetail();
		try {
			waitForGuessStrip(detail);
			// All four name slots must be filled.
			int[] names = {R.id.guess_you_like_iv_nameone, R.id.guess_you_like_iv_nametwo,
					R.id.guess_you_like_iv_namethree, R.id.guess_you_like_iv_namefour};
			for (int id : names) {
				assertTrue(text(detail, id).length() > 0);
				// the app itself is installed on the phone, so it is not among the first four
				assertFalse(text(detail, id).equals("应用全能搜"));
			}
			int browses = StubServer.records("serviceBrowseServlet").size();
			// The second slot's name is read first, because clicking its image switches the whole
			// screen to that app.
			String guessed = text(detail, R.id.guess_you_like_iv_nametwo);
			detail.findViewById(R.id.guess_you_like_iv2).performClick();
			// The name changes at once on the click, while the description and date change only
			// when the new detail data loads; the waits cover that gap.
			assertEquals(guessed, text(detail, R.id.appinfo_app_name));
			PhoneApplication.waitFor(() -> !text(detail, R.id.appinfo_content_tv).equals("人机对战和残局挑战，手机上下象棋。"));
			assertFalse(text(detail, R.id.appinfo_publish_time_tv).equals("2013-03-19"));
			// skip(browses) looks only at browses sent after the click, and one of them must be
			// for an app other than 16.
			PhoneApplication.waitFor(() -> StubServer.records("serviceBrowseServlet").stream().skip(browses)
					.anyMatch(b -> ((Browse) b).getNAppMergeId() != 16L));
		} finally {
			// back leaves the screen, as it does for a user
			detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/** Two guesses, the second with no market: the empty slots do nothing, the second shows; the next detail rates its own app. */
	@Test
	public void job11_shortGuessListAndAGuessWithoutMarkets() {
		AppDetailInfoActivity detail = openChessDetail();
		waitForGuessStrip(detail);
		// The loaded guess list is swapped by reflection for a copy of its first two entries, so
		// slots three and four have no app behind them.
		List<AppMerge> guesses = new ArrayList<AppMerge>(ReflectionHelpers.<List<AppMerge>>getField(detail, "listanalyzeSoftGuessApp").subList(0, 2));
		// The second guess is left with no market names.
		guesses.get(1).setVcMarketName(null);
		ReflectionHelpers.setField(detail, "listanalyzeSoftGuessApp", guesses);
		// The fourth slot lies beyond the list, so clicking it leaves the screen on 中国象棋.
		detail.findViewById(R.id.guess_you_like_iv4).performClick();
		assertEquals("中国象棋", text(detail, R.id.appinfo_app_name));
		// The second guess still switches the screen although it has no markets.
		detail.findViewById(R.id.guess_you_like_iv2).performClick();
		assertEquals(guesses.get(1).getVcAppName(), text(detail, R.id.appinfo_app_name));

		// a detail screen opened next, its guess list not loaded yet
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		AppDetailInfoActivity next = Robolectric.buildActivity(AppDetailInfoActivity.class, detail.getIntent()).setup().get();
		// Rating must still open its popup although the background load has not run.
		next.findViewById(R.id.appinfo_userpart_givepoint).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void job12_commentTabListsCommentsAndSendsANewOne() {
		AppDetailInfoActivity detail = openChessDetail();
		// Counted before the popup opens, so the check after sending sees exactly one new mark.
		int marks = StubServer.records("serviceUserMarkServlet").size();
		detail.findViewById(R.id.appinfo_userpart_givepoint).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		ListView comments = content.findViewById(R.id.givepoint_list);
		// The comment list adapter is set in the background, so its count is read only after it
		// appears.
		PhoneApplication.waitFor(() -> comments.getAdapter() != null);
		int shown = comments.getAdapter().getCount();

		// an empty comment: a toast, nothing sent
		content.findViewById(R.id.givecomment_btn).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());

		((TextView) content.findViewById(R.id.give_comment_et)).setText("棋力不错");
		((RatingBar) content.findViewById(R.id.my_rating_bar)).setRating(4);
		content.findViewById(R.id.givecomment_btn).performClick();
		// The send is done once the list has grown by one entry.
		PhoneApplication.waitFor(() -> comments.getAdapter().getCount() == shown + 1);
		assertEquals("评价已提交", ShadowToast.getTextOfLatestToast());
		// A successful send closes the popup.
		assertFalse(popup.isShowing());
		List<Object> sent = StubServer.records("serviceUserMarkServlet");
		assertEquals(marks + 1, sent.size());
		assertEquals(16L, (long) ((UserMark) sent.get(marks)).getNAppMergeId());
		// The newest comment is expected at position 0, the top of the list, with its text and
		// four-star rating.
		View newest = comments.getAdapter().getView(0, null, comments);
		assertEquals("棋力不错", ((TextView) newest.findViewById(R.id.givepoint_des)).getText().toString());
		assertEquals(4f, ((RatingBar) newest.findViewById(R.id.appinfo_rating_bar)).getRating(), 0f);
	}

	/** A comment the server does not take: a failure toast; the popup and the text stay. */
	@Test
	public void job12_aCommentNotTakenSaysSoAndKeepsTheText() throws Exception {
		AppDetailInfoActivity detail = openChessDetail();
		detail.findViewById(R.id.appinfo_userpart_givepoint).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView comment = popup.getContentView().findViewById(R.id.give_comment_et);
		comment.setText("棋力不错");
		// With the stub server stopped the send fails; finally restarts it on
		// PhoneApplication.port so later tests can reach it.
		StubServer.stop();
		try {
			popup.getContentView().findViewById(R.id.givecomment_btn).performClick();
			// showedToast matches any toast shown so far, not only the latest, so a later toast
			// cannot hide the failure message.
			PhoneApplication.waitFor(() -> ShadowToast.showedToast(detail.getString(R.string.cannotcomment)));
		} finally {
			StubServer.start(PhoneApplication.port);
		}
		assertTrue(popup.isShowing());
		assertEquals("棋力不错", comment.getText().toString());
	}

	private static String sharedText(Activity activity) {
		// Pops the next started intent, checks that it is a chooser wrapping ACTION_SEND and
		// returns the shared text; each call uses up one started intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void job13_shareTabAndMenuShareOpenTheChooserAndRecordAShare() {
		AppDetailInfoActivity detail = openChessDetail();
		waitForGuessStrip(detail);
		int shares = StubServer.records("serviceShareServlet").size();
		detail.findViewById(R.id.appinfo_userpart_share).performClick();
		String text = sharedText(detail);
		// The text holds the name, version and first market, then a URL on the local stub server;
		// the port is left unchecked.
		assertTrue(text, text.startsWith("我正在使用《中国象棋》v3.1来自 : 机锋市场\nhttp://127.0.0.1:"));
		assertEquals(16L, (long) ((Share) since("serviceShareServlet", shares).get(0)).getNAppMergeId());

		// the menu's share item shares this app (the silent upgrade check at start found its record)
		PhoneApplication.waitFor(() -> ClientManager.getInstance().getOurAppMerge() != null);
		int before = StubServer.records("serviceShareServlet").size();
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.share_item));
		assertTrue(sharedText(detail).contains("《应用全能搜》v1.1"));
		Share share = (Share) since("serviceShareServlet", before).get(0);
		// The menu share is recorded under app id 1, not under the open app's 16, and under the
		// loaded user.
		assertEquals(1L, (long) share.getNAppMergeId());
		assertEquals(ClientManager.getInstance().getUser().getNUserId(), share.getNUserId());
	}

	/** Empty fields: a toast and the dialog stays; then both filled: stored, success toast. */
	private static PrickRecord sendFeedback(Activity activity) {
		// Acts on the latest AlertDialog, so the caller must have opened the feedback dialog just
		// before.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper delivers the posted button click, so its toast exists before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("联系方式和内容都不能为空", ShadowToast.getTextOfLatestToast());
		// The dialog staying open shows that the empty-field check keeps it from closing.
		assertTrue(dialog.isShowing());

		int before = StubServer.records("servicePrickRecordServlet").size();
		// Toasts are cleared so that the awaited success toast can only come from this submit.
		ShadowToast.reset();
		((TextView) dialog.findViewById(R.id.etUserName)).setText("qq 10001");
		((TextView) dialog.findViewById(R.id.etPassWord)).setText("界面清楚");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneApplication.waitFor(() -> ShadowToast.showedToast("反馈提交成功，谢谢！"));
		assertFalse(dialog.isShowing());
		List<Object> sent = StubServer.records("servicePrickRecordServlet");
		// Exactly one record is stored for the filled submit.
		assertEquals(before + 1, sent.size());
		PrickRecord record = (PrickRecord) sent.get(before);
		assertEquals("界面清楚", record.getVcDesc());
		return record;
	}

	@Test
	public void job14_feedbackTabAndMenuFeedbackAreStored() {
		AppDetailInfoActivity detail = openChessDetail();
		detail.findViewById(R.id.appinfo_userpart_sugest).performClick();
		PrickRecord record = sendFeedback(detail);
		// Feedback from the tab has type 0 and belongs to the open app 16; feedback from the menu,
		// checked below, has type 1 and app id 1.
		assertEquals(0, (int) record.getNPrickType());
		assertEquals(16L, (long) record.getNAppMergeId());

		PhoneApplication.waitFor(() -> ClientManager.getInstance().getOurAppMerge() != null);
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.fankui_item));
		record = sendFeedback(detail);
		assertEquals(1, (int) record.getNPrickType());
		assertEquals(1L, (long) record.getNAppMergeId());
	}

	/** With no user loaded, the tab's and the menu's feedback load the phone's user and are stored under it. */
	@Test
	public void job14_feedbackWithNoUserLoadsTheUserFirst() {
		AppDetailInfoActivity detail = openChessDetail();
		// The loaded user's id is kept before being cleared, to compare with the user the feedback
		// is stored under.
		Long user = ClientManager.getInstance().getUser().getNUserId();
		// Waits for getOurAppMerge first, so the menu feedback later has its app record.
		PhoneApplication.waitFor(() -> ClientManager.getInstance().getOurAppMerge() != null);
		// With the user cleared, the tab's feedback has to load the phone's user again before it
		// is stored.
		ClientManager.getInstance().setUser(null);
		detail.findViewById(R.id.appinfo_userpart_sugest).performClick();
		assertEquals(user, sendFeedback(detail).getNUserId());

		// Cleared again so that the menu path also has to load the user itself.
		ClientManager.getInstance().setUser(null);
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.fankui_item));
		assertEquals(user, sendFeedback(detail).getNUserId());
	}
}
