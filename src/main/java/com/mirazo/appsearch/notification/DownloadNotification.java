/*
 * Posts one status-bar notification whose ticker text is the constructor's result string and whose
 * custom layout shows the app icon and a fixed "downloading" label. Tapping the notification opens
 * the download list screen. It is always posted under id 0, so each call replaces whatever this
 * class posted before.
 */
package com.mirazo.appsearch.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.ui.activity.DownLoadListActivity;

public class DownloadNotification {
	private String result;
	private Context context;
	public DownloadNotification(Context context,String result) {
		this.context = context;
		this.result = result; 
	}
	public void downloadnotification()
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		//这个Intent只是为了获取到一个PendingIntent
		/** 点击通知打开 DownLoadListActivity */
		Intent notificationIntent = new Intent(context, DownLoadListActivity.class);
		// A new-task flag is required when an activity is started from a context that may not be
		// an activity.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with no flags means a later call with an equal intent gets back the same
		// PendingIntent.
		PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		Notification noti = new Notification(R.drawable.icon, result, System.currentTimeMillis() ) ;
		
		//RemoteView 是一个可以用来构造一个view实体的类，具备什么都不用做，却能创建一个可用view的能力。
		RemoteViews notiView = new RemoteViews(context.getPackageName(), R.layout.progress);
		//在这个view上设置下icon与一个提示文字。
		notiView.setTextViewText(R.id.noti_tv, "正在下载中");
		notiView.setImageViewResource(R.id.image, R.drawable.icon);
		noti.icon = R.drawable.icon;
		//把这个RemoteView设为notification的ContentView
		noti.contentView = notiView;
			//指定这个notification的PendingIntent
			noti.contentIntent=contentItent;
			//最后，就是把这个notification给显示到statusbar上。
			notificationManager.notify(0, noti);
	}
}
