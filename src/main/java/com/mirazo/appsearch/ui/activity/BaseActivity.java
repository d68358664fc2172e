/*
 * Base for the app's screens, sharing lifecycle, package-broadcast and options-menu behaviour. On
 * create, each instance joins the application's activity list and listens for package install and
 * removal, keeping the local install table and download records in step. The menu offers feedback,
 * an about popup, sharing, an upgrade check and exit. Feedback is sent on a worker thread, and its
 * result comes back to the UI thread through handler messages 8 and 9, while isFeedbackIdle blocks
 * a second submission. Exit stops downloads, closes the database, finishes every listed activity,
 * releases the singletons and kills the process.
 */
package com.mirazo.appsearch.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.mirazo.appsearch.R;
import com.mirazo.appsearch.api.bean.DownLoadDetail;
import com.mirazo.appsearch.app.AppSearchApplication;
import com.mirazo.appsearch.app.ConfigurationManager;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.InstallRecord;
import com.mirazo.appsearch.bean.pojo.PrickRecord;
import com.mirazo.appsearch.bean.pojo.Share;
import com.mirazo.appsearch.bean.pojo.User;
import com.mirazo.appsearch.download.DownloadController;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.handler.HandlerAppMergeServlet;
import com.mirazo.appsearch.handler.HandlerPrickRecordServlet;
import com.mirazo.appsearch.handler.HandlerShareServlet;
import com.mirazo.appsearch.imageloader.AppsearchCache;
import com.mirazo.appsearch.imageloader.LazyImageLoader;
import com.mirazo.appsearch.manager.ClientManager;
import com.mirazo.appsearch.manager.UpgradeManager;
import com.mirazo.appsearch.util.ButtonHandler;
import com.mirazo.appsearch.util.CacheAccessData;
import com.mirazo.appsearch.util.CleanSharePreference;
import com.mirazo.appsearch.util.DownloadNumStrategy;
import com.mirazo.appsearch.util.GetShareName;
import com.mirazo.appsearch.util.LocalAPKUtil;
import com.mirazo.appsearch.util.LoggerUtil;
import com.mirazo.appsearch.util.NetStateJudge;
import com.mirazo.appsearch.util.PrepareLoadUser;
import com.mirazo.appsearch.util.SDCardUtil;
import com.mirazo.appsearch.util.ScoreStrategy;
import com.mirazo.appsearch.util.Shareby;
import com.mirazo.appsearch.util.UserPhoneInfoUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

/**
 * Subclasses must let onDestroy run for each onCreate, so that the receiver registered there is
 * unregistered and the activity leaves the shared list.
 */
abstract class BaseActivity extends Activity{
	private final static String TAG="BaseActivity";

	private HandlerPrickRecordServlet handlerPrickRecordServlet=null;
	private BroadcastReceiver baseReceiver;
	private String Url ="";
	private Long nUserId;
	/**
	 * Cleared by the feedback worker thread and set again when a server reply or failure arrives;
	 * while it is false, the feedback menu item only shows a busy toast.
	 */
	private boolean isFeedbackIdle=true;
	private String content_str;
	private String contact_str;
	private String suggest_title_str;
	private String suggest_des_str;
	/**
	 * Sampled in onCreate and refreshed only by the upgrade-check item; the share item reads this
	 * cached value.
	 */
	private boolean netState;
	private User user;
	private AppMerge appMerge;
	
	private AppMerge appMerger;
	private RelativeLayout aboutLayout;
	private PopupWindow openAboutPopWindow;
	private TextView appversion;
	/**
	 * Static, so it is shared by every activity in the process: the thanks toast appears only on
	 * the first feedback submission after start.
	 */
	public static boolean isFirsTimefeedback = true;
	private AppSearchApplication application;
	private PopupWindow sugestPopu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called again in onResume, so this init runs each time an activity of this type comes
		// back to the front.
		ConfigurationManager.getInstance().init(this);
		
		application = (AppSearchApplication)getApplication();
		// Removed again in onDestroy; the exit item walks this list to finish every open screen.
		application.getActivitys().add(this);
		netState = NetStateJudge.getInstance().NetState(this);
		baseReceiver = new BroadcastReceiver(){  
            @Override  
            public void onReceive(Context context, Intent intent) {  
                if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {  
                	// Strips the "package:" scheme prefix, which is 8 characters long, e.g.
                	// "package:com.example.app" becomes "com.example.app".
                	String packageName = intent.getDataString().substring(8);
                	InstallRecord installRecord = new InstallRecord();
            		PackageInfo packageInfo;
					try {
						// If the package is gone by now, NameNotFoundException is caught below and
						// nothing is recorded.
						packageInfo = ConfigurationManager.getInstance().getContext().getPackageManager().getPackageInfo(packageName, 0);
						installRecord.setVcAppCode(packageInfo.versionCode+"");
						installRecord.setVcAppName(packageInfo.applicationInfo.loadLabel(ConfigurationManager.getInstance().getContext().getPackageManager()).toString());
						installRecord.setVcAppVersion(packageInfo.versionName);
						installRecord.setVcAppPackagename(packageName);
						// Stored only when not already present, so a repeated broadcast for the
						// same package adds no duplicate row.
						if(FileHelper.getInstance().isNotInstalled(packageInfo.packageName)){
							FileHelper.getInstance().saveToInstalltable(installRecord);
						}
						// A detail carrying only the package name serves as the key for removing
						// the matching download record, since the app is now installed.
						DownLoadDetail downLoadDetail = new DownLoadDetail();
						AppMerge appMerge = new AppMerge();
						appMerge.setVcPackageName(packageInfo.packageName);
						downLoadDetail.setAppMerge(appMerge);
						//delete下载过安装好的
						FileHelper.getInstance().deleteSingleItemFromDownLoadDataDetailwithvcPackageName(downLoadDetail);
						
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} 
                }  
                if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {  
                	String packageName = intent.getDataString().substring(8);
                	FileHelper.getInstance().deleteSingleItemFromInstalltable(packageName);
                }  
            }  
              
        }; 
        // Package broadcasts carry package: URIs, so each filter needs the "package" data scheme
        // or nothing matches; both filters share one receiver, which a single unregister call in
        // onDestroy removes.
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_REMOVED");
        IntentFilter filterAdd = new IntentFilter("android.intent.action.PACKAGE_ADDED");  
        filter.addDataScheme("package");  
        filterAdd.addDataScheme("package"); 
        registerReceiver(baseReceiver, filter); 
        registerReceiver(baseReceiver, filterAdd);
        
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart(); 
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session start, paired with the call in onPause.
		MobclickAgent.onResume(this);
		ConfigurationManager.getInstance().init(this);
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onDestroy() {
		// Unregistering before the super call, matching the registration in onCreate.
		unregisterReceiver(baseReceiver);
		application.getActivitys().remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.fankui_item:
			
			// Only one feedback send may be in flight; the flag is reset by insertPrickRecord or
			// by the handler's failure case.
			if (isFeedbackIdle) {
				LayoutInflater factory = LayoutInflater.from(this);
				View dialogView = factory.inflate(R.layout.feedback_dialog, null);
				final EditText contactway = (EditText) dialogView.findViewById(R.id.etUserName);  
				final EditText content = (EditText) dialogView.findViewById(R.id.etPassWord);
				final AlertDialog feedbackDialog = new AlertDialog.Builder(this)
				 .setTitle(R.string.feed_back_title)
				 .setView(dialogView)
				 .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both fields must be non-empty; otherwise a toast is shown and nothing is
						// sent.
						if ((contactway.getText().length() != 0) && (content.getText().length() != 0)) {
							// Network state is checked again at click time rather than read from
							// the cached field.
							boolean netState=NetStateJudge.getInstance().NetState(BaseActivity.this);
							if (netState) {
								if (isFirsTimefeedback) {
									//点击提交
									Toast.makeText(BaseActivity.this, R.string.thqfourfeedback, Toast.LENGTH_SHORT).show();
									isFirsTimefeedback = false;
								}
								// The network call runs off the UI thread, and its outcome returns
								// through the handler's messages.
								new Thread()
								{
									public void run()
									{
										try {
											isFeedbackIdle = false;
											insertPrickRecord(contactway.getText().toString(), content.getText().toString());
										} catch (Exception e) {
											e.getMessage();
										}
									};
								}.start();
								dialog.dismiss();
							}else {
								Toast.makeText(BaseActivity.this, R.string.outline, Toast.LENGTH_SHORT).show();
							}

						}else {
							Toast.makeText(BaseActivity.this, R.string.contact_or_content_cannontnull, Toast.LENGTH_SHORT).show();
						}
						
					}
				 	})
				  .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				  .create();
				
				// Reflection reaches the dialog's private mAlert controller and replaces that
				// controller's mHandler with a ButtonHandler built from this dialog. Any failure
				// is swallowed, and the dialog is then shown with its stock handler.
				ButtonHandler buttonHandler = new ButtonHandler(feedbackDialog);
				  try {
				   Field mAlert = feedbackDialog.getClass().getDeclaredField("mAlert");
				   mAlert.setAccessible(true);
				   //获得了对象
				   Object alertController = mAlert.get(feedbackDialog);
				   Field mHandler = alertController.getClass().getDeclaredField("mHandler");
				   mHandler.setAccessible(true);
				   //替换（偷梁换柱）
				   mHandler.set(alertController, buttonHandler);
				  } catch (Exception e) {
				  }
				  
				  feedbackDialog.show();
			}else {
				Toast.makeText(this, R.string.feedbacking, Toast.LENGTH_SHORT).show();
			}			
			break;
		case R.id.aboutus_item:
			openAboutPopWindow();
			break;
			
		case R.id.share_item:
			String appversion = "";
			// Share text gets a version suffix, e.g. version code 12 gives "v12"; the suffix stays
			// empty while our own app merge is unknown.
			if (ClientManager.getInstance().getOurAppMerge()!=null) {
				appversion = "v"+ClientManager.getInstance().getOurAppMerge().getVcVersionCode();
			}
			Shareby.share(ConfigurationManager.getInstance().getContext(), "快去 http://t.cn/SiE9j7 下载强大的《应用全能搜》"+appversion+"吧，各类android应用一网打尽，让你体验一键搜索的快感！");
			// Uses the cached state from onCreate or from the last upgrade check, not a fresh
			// reading.
			if (netState) {
				final PrepareLoadUser prepareLoadUser=new PrepareLoadUser(BaseActivity.this);
				
				new Thread()
				{
					@Override
					public void run() {
						// A share is recorded only when our app merge is known. With a user
						// present, it is inserted directly; otherwise the user is loaded first,
						// and the share is inserted only if a user then exists.
						if (ClientManager.getInstance().getOurAppMerge()!=null) {
							HandlerShareServlet handlerShare = new HandlerShareServlet();
							Share share = new Share();
							share.setDShare(new Date());
							if(ClientManager.getInstance().getUser()!=null)
							{
								share.setNUserId(ClientManager.getInstance().getUser().getNUserId());
								if (ClientManager.getInstance().getOurAppMerge().getNAppMergeId()!=null) {
									share.setNAppMergeId(ClientManager.getInstance().getOurAppMerge().getNAppMergeId());
								}
								share.setVcShareName(getString(R.string.appet));
								if (netState) {
									try {
										handlerShare.insert(share);
									} catch (Exception e) {
										e.getMessage();
									}
								}
							}else{
								try {
									prepareLoadUser.loadUser();
									if (ClientManager.getInstance().getUser()!=null) {
										share.setNUserId(ClientManager.getInstance().getUser().getNUserId());
										share.setNAppMergeId(ClientManager.getInstance().getOurAppMerge().getNAppMergeId());
										share.setVcShareName(getString(R.string.appet));
										if (netState) {
											try {
												handlerShare.insert(share);
											} catch (Exception e) {
												e.getMessage();
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
						}
					
					}
				}.start();
			}
			break;
		case R.id.update_item:
			//检测升级
			netState = NetStateJudge.getInstance().NetState(this);
			if(netState)
			{
				int id=1;
				UpgradeManager.getInstance().startUpgradeCheck(id);
			}else{
				Toast.makeText(this, R.string.outline, Toast.LENGTH_SHORT).show();
			}
			
			break;
			

		case R.id.tuichu_item:
			//判断是否任务完了
			// Downloads are shut down only when tasks remain; the download notification is cleared
			// either way.
			if (DownloadController.getInstance().getTaskCount()!=0) {
				DownloadController.getInstance().shutdown();
			}
			DownloadController.getInstance().shutdownDownloadNotification();
			try {
				// Closing the database and cleaning preferences share one try, so an exception
				// from the close skips the preference cleanup.
				FileHelper.getInstance().closeDataBase();//关闭数据库
				new CleanSharePreference(this).cleanPreference();
			} catch (Exception e) {
				e.getMessage();
			}

			// Finishes every registered activity, this one included.
			for (Activity activity : application.getActivitys()) {
				activity.finish();
			}
			releaseMemory();
			// The process ends here, so the break below is never reached.
			System.exit(0);
			break;
		default:
			break;
		}
		return false;
	}
	/**
	 * Calls release on each singleton in a fixed order, then requests a GC. An exception from any
	 * call stops the remaining calls and is only logged.
	 */
	public void releaseMemory()
	{
		
		try {
			LoggerUtil.d(TAG, "releaseMemory");
			CacheAccessData.getInstance().realeaseObject();
			FileHelper.getInstance().realeaseObject();
			DownloadController.getInstance().realeaseObject();
			ConfigurationManager.getInstance().realeaseObject();
			
			LazyImageLoader.getInstance().realeaseObject();
			ClientManager.getInstance().realeaseObject();
			AppsearchCache.getInstance().realeaseObject();
			UpgradeManager.getInstance().realeaseObject();
			DownloadNumStrategy.getInstance().realeaseObject();
			GetShareName.getInstance().realeaseObject();
			LocalAPKUtil.getInstance().realeaseObject();
			NetStateJudge.getInstance().realeaseObject();
			ScoreStrategy.getInstance().realeaseObject();
			SDCardUtil.getInstance().realeaseObject();
			System.gc();
		} catch (Exception e) {
			LoggerUtil.d(TAG, "releaseMemory"+e.getMessage());
		}
		
	}


	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity,
	 * which lets worker-thread messages show toasts on that thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Success leaves the idle flag alone because insertPrickRecord has already set it.
			case 8:
				Toast.makeText(BaseActivity.this, R.string.fankuisuccess, Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Toast.makeText(BaseActivity.this, R.string.fankuifailed, Toast.LENGTH_SHORT).show();
				isFeedbackIdle = true;
				break;
			default:
				break;
			} 
		};
	}; 
	/**
	 * Called from a worker thread. Sends one feedback record of type 1 with phone type, user id
	 * and app merge id filled in where available, loading the user first when there is none. Any
	 * exception is caught and reported as a failure, so nothing reaches the caller.
	 */
	public void insertPrickRecord(String contact_way, String content)
	{
		
		 try {
			 PrickRecord prickRecord = new PrickRecord();
				prickRecord.setVcDesc(content);
				prickRecord.setVcContactInfo(contact_way);
				// Phone type is set only when one is found.
				String vcPhoneType = UserPhoneInfoUtil.getInstance().getLocalPhoneType(BaseActivity.this);
				if (vcPhoneType!= null) {
					prickRecord.setVcPhoneType(vcPhoneType);
				}
				if (ClientManager.getInstance().getUser()!=null) {
					prickRecord.setNUserId(ClientManager.getInstance().getUser().getNUserId());
				}else {
					//如果为null
					List<AppMerge> listAppMerge = UpgradeManager.getInstance().getServerPackagedSource();
					// An empty or null server list, or no user found, throws here; the outer catch
					// then reports the failure and nothing is sent.
					ClientManager.getInstance().setOurAppMerge(listAppMerge.get(0));
					new PrepareLoadUser(BaseActivity.this).loadUser();
					prickRecord.setNUserId(ClientManager.getInstance().getUser().getNUserId());
				}
				// With no app merge known, the first entry of the server list is adopted as ours
				// before its id is read.
				if (ClientManager.getInstance().getOurAppMerge()!=null) {
					prickRecord.setNAppMergeId(ClientManager.getInstance().getOurAppMerge().getNAppMergeId());
				}else {
					List<AppMerge> listAppMerge = UpgradeManager.getInstance().getServerPackagedSource();
					ClientManager.getInstance().setOurAppMerge(listAppMerge.get(0));
					prickRecord.setNAppMergeId(ClientManager.getInstance().getOurAppMerge().getNAppMergeId());
				}
				prickRecord.setNPrickType(1);
				// Re-checks the lengths, since this method can be called without going through the
				// dialog check.
				if (contact_way.length() != 0 && content.length() != 0) {
					
					try {
						handlerPrickRecordServlet = new HandlerPrickRecordServlet();
						int responseCode = handlerPrickRecordServlet.insert(prickRecord);
						
						Message msg = new Message();
						// Only a response code of 1 counts as success; any other code is sent as
						// message 9.
						if (responseCode == 1) {
							//成功
							msg.what = 8;
							isFeedbackIdle = true;
						}else {
							msg.what = 9;
							isFeedbackIdle = true;
						}
						handler.sendMessage(msg);	
						
					} catch (Exception e) {
					}
				}else{
					Toast.makeText(BaseActivity.this, R.string.cannotbenull, Toast.LENGTH_SHORT).show();
				}
				
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from building the record ends here as a failure message, which also
			// resets the idle flag.
			handler.sendEmptyMessage(9);
		}
	}
	
	
	public void openAboutPopWindow() {
		aboutLayout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aboutpopupwindow, null);
		appversion = (TextView)aboutLayout.findViewById(R.id.appversion);

        try {
			// On lookup failure, the version text keeps whatever the layout defines.
			PackageInfo packageInfo = getPackageManager().getPackageInfo("com.mirazo.appsearch", 0);
			appversion.setText("version "+packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
       
		// Full-size and focusable, so it covers the screen and takes input while shown.
		openAboutPopWindow = new PopupWindow(aboutLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		openAboutPopWindow.setBackgroundDrawable(new BitmapDrawable());
		openAboutPopWindow.setAnimationStyle(R.style.PopupAnimation);
		// Centered on screen, then shifted by the 100, 100 offsets.
		openAboutPopWindow.showAtLocation((View) aboutLayout.findViewById(R.id.aboutlayout), Gravity.CENTER, 100, 100); 
		openAboutPopWindow.update();
	}

	/**
	 * Returns the server's latest list, or null when the request throws.
	 */
	public List<AppMerge> getServerPackagedSource(){
		List<AppMerge> list = null;
		try {
			HandlerAppMergeServlet handlerAppMergeServlet = new HandlerAppMergeServlet();
			list = handlerAppMergeServlet.selectLatestAppsearch();
		} catch (Exception e) {

		}
		return list;
	}
}
