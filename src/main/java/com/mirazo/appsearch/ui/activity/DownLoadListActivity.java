/*
 * Shows the download manager screen with two tabs, one for downloads in progress or completed and
 * one for installed apps, switched by two image buttons. Each switch builds a new
 * DownloadListAdapter and sets it on the ListView. The downloading tab also registers this
 * activity as the progress listener on each task held by DownloadController. Task callbacks are
 * moved onto the UI thread, where they find the row tagged with the app id and update its progress
 * bar, text and button. isDownloading records which tab is showing, so onResume and the done and
 * failed callbacks rebuild that same tab.
 */
package com.mirazo.appsearch.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.adapter.DownloadListAdapter;
import com.mirazo.appsearch.bean.pojo.InstallRecord;
import com.mirazo.appsearch.download.DownloadController;
import com.mirazo.appsearch.download.DownloadProgressListener;
import com.mirazo.appsearch.download.DownloadTask;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.util.CleanSharePreference;
import com.mirazo.appsearch.util.closure.Processor;
import com.mirazo.appsearch.viewfactory.GuibarWeget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownLoadListActivity extends BaseActivity implements
		DownloadProgressListener, Processor<Integer, Void>, View.OnClickListener {

	private ListView downloadlistview;

	private ImageView downloading;

	private ImageView alreadyInstall;
	private DownloadListAdapter adapter;
	// 判断当前为哪一个列表
	private boolean isDownloading = true;

	private List<InstallRecord> installList = new ArrayList<InstallRecord>();

	private GuibarWeget guibar;

	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. While it is true, onDownloadProgress
	 * still moves the progress bar but leaves the percentage text unchanged.
	 */
	private boolean istouchDown;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadlist);
		initView();
		new ReadDatabase().execute((Void) null);
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * The activity receives every touch before its child views do, so the flag tracks a finger
	 * anywhere on the screen. The event is then always passed on unchanged.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			istouchDown = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			istouchDown = false;
		}
		return super.dispatchTouchEvent(event);

	}

	private void initView() {

		downloadlistview = (ListView) findViewById(R.id.download_list);
		downloading = (ImageView) findViewById(R.id.downloading);
		alreadyInstall = (ImageView) findViewById(R.id.downloadcompleted);
		downloading.setOnClickListener(this);
		alreadyInstall.setOnClickListener(this);
		guibar = (GuibarWeget) findViewById(R.id.dowload_guidebar);

	}

	/**
	 * Shows the downloading tab. It highlights the downloading button, builds the adapter from the
	 * controller's downloading and completed lists, then attaches this activity to every task in
	 * the controller's runnable map. Each map value is cast to DownloadTask.
	 */
	public void initData() {
		isDownloading = true;
		downloading
				.setBackgroundResource(R.drawable.download_task_button_download_pressed);
		alreadyInstall
				.setBackgroundResource(R.drawable.download_setting_button_installed_normal);
		// The downloading tab is given no install records, so the adapter receives null here.
		installList = null;
		adapter = new DownloadListAdapter(this, DownloadController
				.getInstance().getListDownLoadingDetail(), DownloadController
				.getInstance().getListDownLoadCompleteDetail(),
				downloadlistview, isDownloading, installList, this);
		downloadlistview.setAdapter(adapter);
		Map<Integer, Runnable> listRunnable = DownloadController.getInstance()
				.getListRunnable();

		Iterator<Runnable> runnableIterator = listRunnable.values().iterator();
		while (runnableIterator.hasNext()) {
			DownloadTask downloadTask = (DownloadTask) runnableIterator.next();
			downloadTask.notifyDownloadProgressListener(this);
		}
	}

	/**
	 * Builds a downloading-mode adapter without touching the button backgrounds, isDownloading or
	 * the task listeners. onResume calls it immediately before initData, which replaces this
	 * adapter.
	 */
	private void initCompletedData() {
		adapter = new DownloadListAdapter(this, DownloadController
				.getInstance().getListDownLoadingDetail(), DownloadController
				.getInstance().getListDownLoadCompleteDetail(),
				downloadlistview, true, null, this);
		downloadlistview.setAdapter(adapter);
	}

	/**
	 * Shows the installed tab, using the install list from FileHelper. No download lists or
	 * Processor are passed in, and no task listeners are registered.
	 */
	private void initInstallData() {
		isDownloading = false;
		downloading
				.setBackgroundResource(R.drawable.download_task_button_download_normal);
		alreadyInstall
				.setBackgroundResource(R.drawable.download_setting_button_installed_pressed);
		installList = FileHelper.getInstance().getInstallList();
		adapter = new DownloadListAdapter(this, null, null, downloadlistview,
				isDownloading, installList, null);
		downloadlistview.setAdapter(adapter);
	}

	/**
	 * Rebuilds whichever tab was showing before the pause, so the list picks up changes made while
	 * the screen was away.
	 */
	protected void onResume() {
		if (isDownloading) {
			initCompletedData();
			initData();
		} else {
			initInstallData();
		}
		guibar.setFocusView("manager");
		super.onResume();
	}

	protected void onPause() {
		// Shared preferences are cleared only when AppShowActivity.isSearch is set.
		if (AppShowActivity.isSearch) {
			CleanSharePreference cleanSharePreference = new CleanSharePreference(
					this);
			cleanSharePreference.cleanPreference();
		}
		super.onPause();
	}

	@Override
	public void onDownloadStart(final long appId) {
		// runOnUiThread keeps all view access on the UI thread, whichever thread the task reports
		// from.
		runOnUiThread(new Runnable() {

			public void run() {
				ViewGroup vg = (ViewGroup) downloadlistview.findViewWithTag(Long
						.valueOf(appId));
			}
		});
	}

	@Override
	public void onDownloadProgress(final long appId, final int downloadedBytes,
			final int expectedBytes) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Rows are looked up by a Long tag equal to the app id. If the row is not
				// currently attached to the list, the lookup returns null and nothing is updated.
				ViewGroup vg = (ViewGroup) downloadlistview.findViewWithTag(Long
						.valueOf(appId));
				if (vg != null) {
					ProgressBar downloadprogressbar = (ProgressBar) vg
							.findViewById(R.id.downloadprogress);
					TextView result = (TextView) vg
							.findViewById(R.id.downloadresult);
					ImageView downbtn = (ImageView) vg
							.findViewById(R.id.app_download_tv);
					downbtn
							.setBackgroundResource(R.drawable.installing);
					// Multiplying by 1.0 makes the division floating point instead of integer. For
					// example, 512000 of 2048000 bytes gives 0.25 × 100 = 25. The cast truncates,
					// so 99.9 shows as 99.
					int progress = (int) ((downloadedBytes * 1.0) / expectedBytes * 100);
					downloadprogressbar.setProgress(progress);
					String progressString = progress + "%";
					if (!istouchDown) {
						result.setText(progressString);
					}
				}
			}

		});
	}

	@Override
	public void onDownloadDone(final long appId) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The current tab is rebuilt first. Then, if the finished app's row is found, its
				// button switches to the install selector.
				if (isDownloading) {
					initData();
				} else {
					initInstallData();
				}
				ViewGroup vg = (ViewGroup) downloadlistview.findViewWithTag(Long
						.valueOf(appId));
				if (vg != null) {
					ImageView downbtn = (ImageView) vg
							.findViewById(R.id.app_download_tv);
					downbtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.install_selector));
				}
			}
		});
	}

	@Override
	public void onDownloadFailed(final long appId) {
		runOnUiThread(new Runnable() {
			public void run() {
				ViewGroup vg = (ViewGroup) downloadlistview.findViewWithTag(Long
						.valueOf(appId));
				// If the row is not found, the method returns early without rebuilding the list.
				// Otherwise the button is marked failed and then the current tab is rebuilt.
				if (vg != null) {
					ImageView downbtn = (ImageView) vg
							.findViewById(R.id.app_download_tv);
					downbtn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.failed));
				} else
					return;
				if (isDownloading) {
					initData();
				} else {
					initInstallData();
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downloading:
			initData();
			break;
		case R.id.downloadcompleted:
			initInstallData();
			break;
		default:
			break;
		}
	}

	class ReadDatabase extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}
	}

	/**
	 * Processor callback. Null or empty params do nothing. A first value of 0 refreshes the
	 * downloading tab on the UI thread, and any other value is ignored.
	 */
	public Void execute(final Integer... params) {
		if (params != null && params.length > 0) {

			runOnUiThread(new Runnable() {

				public void run() {
					if (params[0] == 0) {
						initData();
					}

				}
			});
		}
		return null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clears the guide bar's back flag, then lets the default back handling run.
			GuibarWeget.isDownloadActivityclickBack = false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
