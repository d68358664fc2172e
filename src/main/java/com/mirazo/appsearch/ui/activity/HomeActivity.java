/*
 * Runs the home screen with its search bar. The activity is bound to AppsearchService from
 * onCreate until onDestroy. When the root layout resizes, the new height is compared with the old
 * one and the result is queued to a Handler. On shrinking, the Handler hides the logo and guide
 * bar and slides the search bar up; on growing, it restores them. Pressing back asks for
 * confirmation before tearing down downloads, caches, every registered activity, preferences and
 * the database, and then ending the process.
 */
package com.mirazo.appsearch.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;
import com.mirazo.appsearch.R;
import com.mirazo.appsearch.app.AppSearchApplication;
import com.mirazo.appsearch.download.DownloadController;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.service.AppsearchService;
import com.mirazo.appsearch.util.CacheAccessData;
import com.mirazo.appsearch.util.CleanSharePreference;
import com.mirazo.appsearch.util.UserPhoneInfoUtil;
import com.mirazo.appsearch.viewfactory.GuibarWeget;
import com.mirazo.appsearch.viewfactory.HomeRelativeLayout;
import com.mirazo.appsearch.viewfactory.SearchBar;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

	/**
	 * Static, so other classes can read it. It is filled in onCreate from UserPhoneInfoUtil.
	 */
	public static String PhoneType = null;

	private ImageView iv;
	private GuibarWeget guibar;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage can change views.
	 */
	private InputHandler mHandler = new InputHandler();
	private ImageView logo_iv; // appsearch logo

	private static final String TAG = "HomeActivity";
	private static final int MSG_RESIZE = 1;
	private SearchBar mSearchBar;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private AppsearchService mBoundService;
	private boolean mIsBound;
	private boolean netState;

	/**
	 * mBoundService is null until the binder arrives. The binder is cast to
	 * AppsearchService.LocalBinder to reach the service, and the reference is nulled again on
	 * disconnect.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((AppsearchService.LocalBinder) service)
					.getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		doBindService();
		setContentView(R.layout.main);
		initView();
		HomeRelativeLayout layout = (HomeRelativeLayout) findViewById(R.id.mainlayout);
		layout.setOnResizeListener(new HomeRelativeLayout.OnResizeListener() {

			/**
			 * 调用键盘OnResizeListener的方法
			 */
			public void OnResize(int w, int h, int oldw, int oldh) {
				// Equal heights count as BIGGER. For example, h 480 with oldh 800 gives SMALLER.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}

				// The change is queued as a message, so the views are altered after this resize
				// callback returns instead of during it.
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
		PhoneType = UserPhoneInfoUtil.getInstance().getLocalPhoneType(this);
	}

	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		guibar = (GuibarWeget) findViewById(R.id.guidebar);
		mSearchBar = (SearchBar) findViewById(R.id.searchpart_home);
		logo_iv = (ImageView) findViewById(R.id.appsearch_logo);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(HomeActivity.this).setTitle(R.string.ifexit)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// This order puts HomeActivity into the application's activity
									// list so the loop finishes it along with the others.
									// Preferences are cleared and the database closed before
									// System.exit(0) ends the process.
									DownloadController.getInstance().shutdown();
									CacheAccessData.getInstance().cleanCache();
									AppSearchApplication application = (AppSearchApplication) getApplication();
									application.getActivitys().add(
											HomeActivity.this);
									ArrayList<Activity> activities = application
											.getActivitys();
									for (Activity activity : activities) {
										activity.finish();
									}
									CleanSharePreference cleanSharePreference = new CleanSharePreference(
											HomeActivity.this);
									cleanSharePreference.cleanPreference();
									FileHelper.getInstance().closeDataBase();
									System.exit(0);
								}
							}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
								}
							}).show();
			// Returning true consumes the back key, so the activity stays open unless the user
			// confirms.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		guibar.setFocusView("main");
		// Resets the flag that DownLoadListActivity.onPause checks before clearing preferences,
		// and clears the preferences here as well.
		AppShowActivity.isSearch = false;
		CleanSharePreference cleanSharePreference = new CleanSharePreference(
				this);
		cleanSharePreference.cleanPreference();
		super.onResume();

	}

	void doBindService() {
		bindService(new Intent(this, AppsearchService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		// Set without checking the result of bindService. doUnbindService relies on this flag so
		// that it unbinds only once.
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		doUnbindService();
	}

	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				// BIGGER shows the logo and guide bar again, and resource 0 removes the search bar
				// background.
				if (msg.arg1 == BIGGER) {
					logo_iv.setVisibility(View.VISIBLE);
					guibar.setVisibility(View.VISIBLE);
					mSearchBar.setBackgroundResource(0);
				} else {
					guibar.setVisibility(View.GONE);
					logo_iv.setVisibility(View.GONE);
					// Slides the search bar from 300 pixels below its place up to its place over
					// 170 ms. setFillAfter keeps the bar at the end position.
					TranslateAnimation animation = new TranslateAnimation(0,
							0, 300, 0);
					animation.setDuration(170);// animationTime
					animation.setFillAfter(true);
					mSearchBar.setAnimation(animation);
					mSearchBar
							.setBackgroundResource(R.drawable.search_background);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

}
