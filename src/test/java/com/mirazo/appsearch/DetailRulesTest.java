package com.mirazo.appsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.appsearch.adapter.GivePointAdapter;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.InstallRecord;
import com.mirazo.appsearch.bean.pojo.UserMark;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.handler.HandlerAppMergeServlet;
import com.mirazo.appsearch.util.LevenshteinDistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the detail screen's guess strip and comment list rest on. */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {

	private static List<String> names(List<AppMerge> apps) {
		List<String> names = new ArrayList<String>();
		for (AppMerge app : apps) {
			names.add(app.getVcAppName());
		}
		return names;
	}

	/** Not installed ones first in the server's order, then installed ones, four in all. */
	private static List<String> expected(List<String> related) {
		List<String> installed = FileHelper.getInstance().getInstallApkName();
		List<String> order = new ArrayList<String>();
		for (String name : related) {
			if (!installed.contains(name)) {
				order.add(name);
			}
		}
		for (String name : related) {
			if (installed.contains(name)) {
				order.add(name);
			}
		}
		return order.subList(0, 4);
	}

	@Test
	public void levenshteinChoosesFourRelatedAppsNotInstalledFirst() throws Exception {
		// the start thread records the phone's own apps (this app) in the install table
		PhoneApplication.waitFor(() -> FileHelper.getInstance().getCountFrominstalltable() > 0);
		AppMerge chess = new AppMerge();
		chess.setNAppMergeId(16L);
		List<String> related = names(new HandlerAppMergeServlet().selectSoftGuessApp(16L));
		assertEquals(8, related.size());

		List<String> installed = FileHelper.getInstance().getInstallApkName();
		List<String> toInstall = new ArrayList<String>();
		for (String name : related) {
			if (!installed.contains(name)) {
				toInstall.add(name);
			}
		}
		// more than four not installed: the first four of them
		assertTrue(toInstall.size() > 4 && toInstall.size() < 8);
		assertEquals(expected(related), names(LevenshteinDistanceUtil.getInstance().loadAppMerge(chess)));

		// three not installed: those three, then the first installed one
		for (String name : toInstall.subList(0, toInstall.size() - 3)) {
			InstallRecord record = new InstallRecord();
			record.setVcAppName(name);
			record.setVcAppPackagename("installed." + name.hashCode());
			FileHelper.getInstance().saveToInstalltable(record);
		}
		List<String> now = FileHelper.getInstance().getInstallApkName();
		assertEquals(3, related.stream().filter(name -> !now.contains(name)).count());
		List<String> chosen = names(LevenshteinDistanceUtil.getInstance().loadAppMerge(chess));
		assertEquals(expected(related), chosen);
		assertTrue(now.contains(chosen.get(3)));
	}

	/** A comment row reused for a rating with no words shows none, not the words of the one before. */
	@Test
	public void aReusedCommentRowShowsThisRatingsOwnWords() {
		UserMark said = new UserMark(), quiet = new UserMark();
		said.setDMarkDesc("棋力不错");
		quiet.setDMarkDesc("");
		for (UserMark mark : new UserMark[] {said, quiet}) {
			mark.setDMark(new Date());
			mark.setFScore(4f);
		}
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		GivePointAdapter adapter = new GivePointAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(said, quiet), list);
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals("", ((TextView) row.findViewById(R.id.givepoint_des)).getText().toString());
	}
}
