/*
 * Sets up the app process. onCreate gives ConfigurationManager the application context, starts a
 * preload thread and an upgrade check with this object as its listener, and schedules a background
 * sweep of the icon file cache. The three upgrade callbacks may arrive on any thread, and each
 * posts its work to the main looper. There, a shared ProgressDialog shown on start is dismissed on
 * finish or failure and followed by a result dialog. Every dialog is built on whatever context
 * ConfigurationManager holds when the posted work runs.
 */
package com.mirazo.appsearch.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.api.UpgradeEventListener;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.download.DownloadController;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.imageloader.AppsearchCache;
import com.mirazo.appsearch.manager.UpgradeManager;
import com.mirazo.appsearch.util.LoggerUtil;
import com.mirazo.appsearch.util.PrepareThread;

import java.io.File;
import java.util.ArrayList;

public class AppSearchApplication extends Application implements UpgradeEventListener{
	
	private static final String TAG = "AppSearchApplication";
	
	private static AppSearchApplication application = null;
	
	private ArrayList<Activity> activitys = new ArrayList<Activity>();
	
	private ProgressDialog mDialog = null;
	
	/**
	 * Bound to the main looper, so callbacks posted from worker threads build and dismiss dialogs
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	private static String IMSI;
	
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// Runs first, so that later ConfigurationManager reads, including those of the cleanup
		// thread, find a context.
		ConfigurationManager.getInstance().init(this);
		
		// 启动预加载线程
		LoggerUtil.i(TAG,"启动预加载线程");
		new PrepareThread(this).start();
	
		//启动自动检测更新
		LoggerUtil.i(TAG,"启动自动检测更新");
		// The listener is registered before the check starts, so the callbacks from this check
		// reach this object.
		UpgradeManager.getInstance().setNotifyListener(this);
		UpgradeManager.getInstance().startUpgradeCheck(0);
		
		//清理过期icon文件
		clearStaleIconCacheFile();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public static AppSearchApplication getInstance() {
		if (application == null) {
			application = new AppSearchApplication();
		}
		return application;
	}
	
	
	public void initdata() {
		
	}
	
	/**
	 * After a 180000 ms sleep on a new thread, this deletes stale files from Appsearch/filecache
	 * on external storage, timed by the CURRENT_TIME config entry. Early exits are thrown
	 * RuntimeExceptions, and the catch only logs them. A failed run therefore leaves CURRENT_TIME
	 * as it was, except on a first run, where the time is written before any check.
	 */
	private void clearStaleIconCacheFile() {
		new Thread(){
			@Override
			public void run() {
				try{
					LoggerUtil.i(TAG,"延时清理过期文件");
					Thread.sleep(180000); // 三分钟
					
					// 清理文件
					// 1.通过配置文件获取上一次清理时间和当前时间比较
					long mCurrentTime = System.currentTimeMillis();
					long mLastTime = ConfigurationManager.getInstance().getLong("CURRENT_TIME",mCurrentTime);
					if(mCurrentTime == mLastTime) { //说明第一次运行
						ConfigurationManager.getInstance().setLong("CURRENT_TIME",System.currentTimeMillis());//写入当前系统
					}
					// Example: a stored time 3 days old gives a gap below 604800000 ms and throws,
					// which skips cleanup; a stored time 8 days old passes. On a first run, the
					// default equals mCurrentTime, so the current time is stored and cleanup
					// proceeds at once.
					if(((mCurrentTime - mLastTime)) < 604800000 && mCurrentTime != mLastTime) { // 一周
						throw new RuntimeException("不符合清理时间条件");
					}
					LoggerUtil.i(TAG,"清理过期文件");
					//2.判断扩展卡是否有缓存目录
					File dir = null;
					boolean mIsAccess = false;
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						String path = Environment.getExternalStorageDirectory()
								.getAbsolutePath();
						dir = new File(path, "Appsearch/filecache");
						mIsAccess = true;
					}
					if(!mIsAccess || dir == null) {
						throw new RuntimeException("清理目录异常");
					}
					//3.依次判断文件修改时间是否过期
					File[] mListFile = dir.listFiles();
					boolean mIsStale;
					boolean mDelete;
					int mDeleteCount = 0;
					// AppsearchCache decides whether each file is stale; a delete that fails is
					// simply not counted.
					for(File mFile : mListFile) {
						mIsStale = AppsearchCache.getInstance().isStale(mFile);
						if(mIsStale) {
							mDelete = mFile.delete();
							if(mDelete) mDeleteCount++;
						}
					}
					LoggerUtil.i(TAG,"清理过期文件数："+mDeleteCount);
					//4.设置清理时间
					ConfigurationManager.getInstance().setLong("CURRENT_TIME",System.currentTimeMillis());
				}catch(Exception e) {
					LoggerUtil.i(TAG,"清理过期文件失败");
				}
			}
		}.start();
	}

	/**
	 * Returns the live list, not a copy; setActivitys replaces the reference.
	 */
	public ArrayList<Activity> getActivitys() {
		return activitys;
	}

	public void setActivitys(ArrayList<Activity> activitys) {
		this.activitys = activitys;
	}

	/**
	 * Posts to the UI thread; the dialog takes the context stored when the post runs, so a check
	 * that ends before the first screen is up shows on that screen.
	 */
	@Override
	public void onUpgradeCheckStart() {
		// Each callback wraps its UI work in try/catch, so a dialog that fails to build or show
		// only prints a stack trace.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				try {
					mDialog = new ProgressDialog(ConfigurationManager.getInstance().getContext() );
					mDialog.setMessage(ConfigurationManager.getInstance().getContext().getString(R.string.upgrade_check));
					mDialog.setIndeterminate(true);
					mDialog.setCancelable(true);
					mDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * When mIsLastest is true, the up-to-date dialog is shown; when it is false, an upgrade is
	 * offered for appMerge. Before that, the start dialog is dismissed if one was ever created.
	 */
	@Override
	public void onUpgradeCheckFinish(final AppMerge appMerge, final boolean mIsLastest) {
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				try {
					if(mDialog != null) {
						mDialog.dismiss();
					}
					if(!mIsLastest) {
						showUgradeCheckFinishDialog(appMerge);
					}else {
						showUgradeCheckSucceedDialog();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	@Override
	public void onUpgradeCheckFailed() {
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				try {
					if(mDialog != null) {
						mDialog.dismiss();
					}
					showUgradeCheckFailedDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void showUgradeCheckFailedDialog(){
        new AlertDialog.Builder(ConfigurationManager.getInstance().getContext())
                .setTitle("没有检测到新的版本")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                })
                .create().show();
	}
	
	private void showUgradeCheckSucceedDialog(){
        new AlertDialog.Builder(ConfigurationManager.getInstance().getContext())
                .setTitle("你使用的版本已经是最新版本")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                })
                .create().show();
	}
	
	/**
	 * The upgrade button first calls FileHelper deleteAppSearch with the app info id when that id
	 * is not null, then submits appMerge to DownloadController. With a null appMerge, the button
	 * does nothing beyond the dialog's own close.
	 */
	private void showUgradeCheckFinishDialog(final AppMerge appMerge){
        new AlertDialog.Builder(ConfigurationManager.getInstance().getContext())
                .setTitle("检测到有新的版本，是否进行升级？")
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                      if(appMerge != null){
                    	  if(appMerge.getNAppInfoId() != null){
                  			FileHelper.getInstance().deleteAppSearch(appMerge.getNAppInfoId());
                          }
                    	  DownloadController.getInstance().submitDownloadTask(appMerge);
                      }
                    }
                })
                .setNegativeButton("稍后进行升级", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    }
                })
                .create().show();
	}
	
}
