/*
 * Backs a ListView in one of two modes fixed at construction: in downloading mode the rows are the
 * in-progress downloads followed by the completed ones, and otherwise the rows are installed apps.
 * getView binds a recycled row through its holder, loads icons through loadImage, and attaches
 * click and long-press handlers. Those handlers call the download controller, the file helper's
 * download records and the APK files on the SD card. The download lists are shared with the caller
 * and changed here when a row is deleted or restarted, after which the adapter notifies the list.
 * Icon results that arrive later are matched back to rows through the ImageView's tag.
 */
package com.mirazo.appsearch.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.api.bean.DownLoadDetail;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.InstallRecord;
import com.mirazo.appsearch.constant.Const;
import com.mirazo.appsearch.download.DownloadController;
import com.mirazo.appsearch.download.DownloadTask;
import com.mirazo.appsearch.downloadmanager.DBOpenHelper;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.imageloader.LazyImageLoader;
import com.mirazo.appsearch.util.AlreadyDownAPKInfoUtil;
import com.mirazo.appsearch.util.FileUtil;
import com.mirazo.appsearch.util.NetStateJudge;
import com.mirazo.appsearch.util.OpenAPKUtil;
import com.mirazo.appsearch.util.SDCardUtil;
import com.mirazo.appsearch.util.Uninstallutil;
import com.mirazo.appsearch.util.closure.Processor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {
	private static final String TAG = "DownloadListAdapter";
	private LayoutInflater factory;
	private Context context;

	private DBOpenHelper dbHelper;

	/**
	 * Fixed for the adapter's life; it picks both the row count and the branch of getView that
	 * runs.
	 */
	private boolean isDownloading;

	/**
	 * Rows in install mode. The constructor replaces this empty list with the list passed in, so
	 * that list is the one read.
	 */
	private List<InstallRecord> installList = new ArrayList<InstallRecord>();
	/**
	 * Finished downloads, shown after the in-progress ones; a row's index here is its position
	 * minus listDownLoadDetail.size().
	 */
	private List<DownLoadDetail> completedList = new ArrayList<DownLoadDetail>();
	/**
	 * Searched by tag in loadImage to find the row that still wants a loaded icon.
	 */
	private ListView applist;

	/**
	 * Invoked with 0 after a failed download has been resubmitted.
	 */
	private Processor<Integer, Void> mListener;
	


	/**
	 * Downloads listed as in progress, occupying positions 0 to size minus one in downloading
	 * mode; delete handlers remove entries from it in place.
	 */
	private List<DownLoadDetail> listDownLoadDetail;

	/**
	 * Keeps references to the given lists, not copies, so changes made by the caller or by the
	 * handlers here show up in getCount after a notify.
	 */
	public DownloadListAdapter(Context context,
			List<DownLoadDetail> listDownLoadDetail,
			List<DownLoadDetail> completedList, ListView applist,
			boolean isDownloading, List<InstallRecord> installList,Processor<Integer, Void> listener) {
		this.context = context;
		this.listDownLoadDetail = listDownLoadDetail;
		factory = LayoutInflater.from(context);
		this.isDownloading = isDownloading;
		this.applist = applist;
		this.installList = installList;
		this.completedList = completedList;
		this.mListener = listener;
	}

	public int getCount() {
		// Example: 3 downloading and 2 completed give 5 rows, with rows 3 and 4 taken from
		// completedList indexes 0 and 1.
		return isDownloading ? (listDownLoadDetail.size() + completedList
				.size()) : installList.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the record.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		DownLoadListViewHolder holder;
		if (convertView == null) {
			holder = new DownLoadListViewHolder();
			convertView = factory.inflate(R.layout.downloadingitem, null);
			holder.wedget_logo_iv = (ImageView) convertView
					.findViewById(R.id.wedget_logo_downloading);
			holder.downloadprogressbar = (ProgressBar) convertView
					.findViewById(R.id.downloadprogress);
			holder.download_btn_tv = (ImageView) convertView
					.findViewById(R.id.app_download_tv);
			holder.downloadstop_btn_tv = (ImageView) convertView
					.findViewById(R.id.app_zhanting_tv);
			holder.download_app_name = (TextView) convertView
					.findViewById(R.id.downlist_app_name);
			holder.download_app_version = (TextView) convertView
					.findViewById(R.id.downlist_app_version);
			holder.download_app_size = (TextView) convertView
					.findViewById(R.id.downlist_app_size);
			holder.result = (TextView) convertView
					.findViewById(R.id.downloadresult);
			holder.download_item = (RelativeLayout) convertView
					.findViewById(R.id.download_item);
			holder.sperateline = (ImageView) convertView
					.findViewById(R.id.seperate_line);
			// 已经安装
			holder.allreadyInstall_tv = (TextView) convertView
					.findViewById(R.id.allreadyInstall_tv);

			// The holder is stored under a resource-id key, which leaves the plain tag free for
			// the app id set at the end of getView.
			convertView.setTag(R.layout.downloadingitem, holder);
		} else {
			holder = (DownLoadListViewHolder) convertView
					.getTag(R.layout.downloadingitem);
		}
		// Even positions get the green background and divider and odd ones white; both are set on
		// every bind, so recycled rows follow their new position.
		if (position % 2 == 0) {
			holder.download_item
					.setBackgroundResource(R.drawable.list_background_green);
			holder.sperateline
					.setBackgroundResource(R.drawable.listline_background_green);
		} else {
			holder.download_item
					.setBackgroundResource(R.drawable.list_background_white);
			holder.sperateline
					.setBackgroundResource(R.drawable.listline_background_white);
		}

		if (!isDownloading) {
			holder.download_btn_tv
					.setBackgroundResource(R.drawable.uninstall_selector);
			// Held as final for the uninstall handler below.
			final InstallRecord installApk = installList
					.get(position);
			holder.download_app_name.setText(installApk.getVcAppName());
			holder.download_app_version.setText(installApk.getVcAppVersion());
			holder.downloadprogressbar.setVisibility(View.GONE);
			holder.result.setVisibility(View.GONE);
			holder.allreadyInstall_tv.setVisibility(View.VISIBLE);
			// If the package is no longer installed, the exception is only logged and the default
			// icon is shown.
			try {
				Drawable drawable = context
						.getPackageManager()
						.getApplicationIcon(installApk.getVcAppPackagename());
				holder.wedget_logo_iv.setImageDrawable(drawable);
			} catch (PackageManager.NameNotFoundException e) {
				holder.wedget_logo_iv.setImageResource(R.drawable.logo_default);
				e.printStackTrace();
			}

			// Each bind replaces the listener, so a recycled row uninstalls the package of its
			// current position.
			holder.download_btn_tv
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Uninstallutil.getInstance().uninstallAPK(
									installApk.getVcAppPackagename(), context);
						}
					});

			// An empty listener still makes the row clickable, so taps are taken by the row with
			// no action.
			holder.download_item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});

		} else {
			// 先下载后安装
			if ((position + 1) > listDownLoadDetail.size()
					&& (position + 1) <= (listDownLoadDetail.size() + completedList
							.size())) {
				final DownLoadDetail completedDetail = completedList
						.get(position - listDownLoadDetail.size());

				// The file name is app name, underscore, app id, ".apk"; the delete paths build
				// the same name.
				final String apkName = completedDetail.getAppMerge()
						.getVcAppName()
						+ "_"
						+ completedDetail.getAppMerge().getNAppInfoId() + ".apk";
				// Completed rows are filled and given handlers only when the status is 2.
				if (completedDetail.getStatus() == 2) {
					holder.download_app_name.setText(completedDetail
							.getAppMerge().getVcAppName());
					holder.download_app_version.setText(completedDetail
							.getAppMerge().getVcVersionCode());
					holder.downloadprogressbar.setVisibility(View.GONE);
					holder.result.setVisibility(View.GONE);
					holder.allreadyInstall_tv.setVisibility(View.VISIBLE);
					holder.allreadyInstall_tv.setText(R.string.notinstall);
					
					
					// 获取下载列表图标url
					holder.wedget_logo_iv.setTag(completedDetail.getAppMerge().getVcAppIconUrl());
					// 获取并显示icon
					loadImage(holder.wedget_logo_iv, completedDetail.getAppMerge()
								.getVcAppIconUrl());
					
					

					// Shows the install image for a finished file.
					holder.download_btn_tv.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.install_selector));

					final OpenAPKUtil open = new OpenAPKUtil();
					holder.download_btn_tv
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The SD card state is read when the button is pressed, not
									// when the row is bound.
									boolean SDCardState = SDCardUtil
											.getInstance().SDstate();

									if (SDCardState) {

										// Same folder and name pattern that deleteTheApk uses.
										String path = FileUtil.getSDCardRoot()
												+ Const.DOWNLOAD_FilePath + File.separator
												+ apkName;
										// 安装时记录包名到数据库
										AlreadyDownAPKInfoUtil alreadyDownAPKInfoUtil = new AlreadyDownAPKInfoUtil();
										// The package name is read from the APK at this path and
										// saved against the app id before the installer is opened.
										String vcPackageName = alreadyDownAPKInfoUtil
												.getPackageName(context, path);
										FileHelper
												.getInstance()
												.updateToDownLoadDataDetailwithPackageName(
														vcPackageName,
														completedDetail.getAppMerge().getNAppInfoId());
										open.openFile(path, context);

									} else {
										Toast.makeText(context,
												R.string.sdcardnotfound,
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					// 长按删除
					holder.download_item
							.setOnLongClickListener(new View.OnLongClickListener() {

								// Long-press offers deleting the finished file and its record
								// after confirmation.
								public boolean onLongClick(View v) {

									boolean SDCardState = SDCardUtil
											.getInstance().SDstate();

									if (SDCardState) {

										final String apkName = completedDetail
												.getAppMerge().getVcAppName()
												+ "_"
												+ completedDetail
														.getAppMerge()
														.getNAppInfoId()
												+ ".apk";
										if (completedDetail.getStatus() == 2) {
											new AlertDialog.Builder(context)
													.setTitle(
															R.string.deletethisfile)

													.setPositiveButton(
															R.string.sure,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																	// Deletes the file, then the stored record, then the
																	// list entry. The index uses the bind-time position
																	// and the current downloading count: position 4 with
																	// 3 downloading removes completedList index 1.
																	deleteTheApk(apkName);

																	FileHelper
																			.getInstance()
																			.deleteSingleItemFromDownLoadDataDetail(
																					completedDetail);
																	completedList
																			.remove(position
																					- listDownLoadDetail
																							.size());
																	// Rebinding the visible rows also replaces their
																	// handlers, so the positions they captured match the
																	// shortened list.
																	notifyDataSetChanged();
																	notifyDataSetInvalidated();
																}
															})
													.setNegativeButton(
															R.string.cancel,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																}
															}).show();
										}
									} else {
										Toast.makeText(context,
												R.string.sdcardnotfound,
												Toast.LENGTH_SHORT).show();
									}

									// Returning false leaves the long press unconsumed.
									return false;
								}
							});
				}
				// The plain tag holds the app id as a long; parseLong throws NumberFormatException
				// if the id is not numeric.
				convertView.setTag(Long.parseLong(completedDetail
						.getAppMerge().getNAppInfoId()));
			}
			/**
			 * 下载详情
			 */

			if (isDownloading && position < listDownLoadDetail.size()) {
				final DownLoadDetail downLoadDetail = listDownLoadDetail
						.get(position);
				// 获取下载列表图标url
				holder.wedget_logo_iv.setTag(downLoadDetail.getAppMerge().getVcAppIconUrl());
				// 获取并显示icon
				loadImage(holder.wedget_logo_iv, downLoadDetail.getAppMerge().getVcAppIconUrl());

				holder.download_app_name.setText(downLoadDetail.getAppMerge()
						.getVcAppName());

				holder.download_app_version.setText(downLoadDetail
						.getAppMerge().getVcVersionCode());

				holder.downloadprogressbar.setVisibility(View.VISIBLE);
				holder.result.setVisibility(View.VISIBLE);
				holder.allreadyInstall_tv.setVisibility(View.GONE);
				// Computed in double to avoid integer division: 512 of 2048 bytes gives 0.25 × 100
				// = 25, shown as "25%".
				int percent = (int) (1.0 * downLoadDetail.getDownloadedBytes()
						/ downLoadDetail.getExpectedBytes() * 100);
				holder.downloadprogressbar.setProgress(percent);
				holder.result.setText(percent + "%");
				// Statuses 0 and 1 show the same installing image; status 3 shows the failed
				// image.
				if (downLoadDetail.getStatus() == 0) {
					holder.download_btn_tv
							.setBackgroundResource(R.drawable.installing);
				}
				if (downLoadDetail.getStatus() == 1) {
					holder.download_btn_tv
							.setBackgroundResource(R.drawable.installing);
				}
				if (downLoadDetail.getStatus() == 3) {
					holder.download_btn_tv
							.setBackgroundResource(R.drawable.failed);
				}
				// A reused row may still carry the install handler of a finished download.
				holder.download_btn_tv.setOnClickListener(null);

				holder.download_item
						.setOnLongClickListener(new View.OnLongClickListener() {

							public boolean onLongClick(View v) {
								boolean SDCardState = SDCardUtil.getInstance()
										.SDstate();
								final String downloadingapkName = downLoadDetail
										.getAppMerge().getVcAppName()
										+ "_"
										+ downLoadDetail.getAppMerge().getNAppInfoId() + ".apk";

								if (SDCardState) {
									// Only its AppMerge is used here, to obtain the numeric app
									// id.
									DownLoadDetail downloadagaindetail = listDownLoadDetail
											.get(position);
									final AppMerge appMerge = downloadagaindetail
											.getAppMerge();
									// Statuses 0 and 1 offer deleting the running task; status 3,
									// below, offers a re-download or a delete.
									if (downLoadDetail.getStatus() == 1
											|| downLoadDetail.getStatus() == 0) {
										new AlertDialog.Builder(context)
												.setTitle(
														R.string.deletedownloadingtask)

												.setPositiveButton(
														R.string.sure,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// The stored record goes first, then the
																// controller's task is paused and dropped, then the
																// list row and the partial file are removed.
																FileHelper
																		.getInstance()
																		.deleteSingleItemFromDownLoadDataDetail(
																				downLoadDetail);
																// parseInt throws NumberFormatException for a
																// non-numeric id or one outside int range.
																int id = Integer.parseInt(appMerge
																		.getNAppInfoId());

																// The lookup is skipped when the controller's
																// runnable collection is empty.
																if (DownloadController
																		.getInstance()
																		.getListRunnable()
																		.size() != 0) {
																	// The entry for id is cast to DownloadTask;
																	// setPause(true) is called only when one is found.
																	DownloadTask task = (DownloadTask) DownloadController
																			.getInstance()
																			.getListRunnable()
																			.get(id);
																	if (task != null) {
																		task.setPause(true);
																	}

																}
																// The boxed Integer makes the call match id by value
																// rather than treat it as an index.
																DownloadController
																		.getInstance()
																		.getListRunnable()
																		.remove(Integer.valueOf(id));

																listDownLoadDetail
																		.remove(position);
																deleteTheApk(downloadingapkName);

																// Removing the last in-progress row shuts the
																// notification down and sets isCancel to false;
																// otherwise, while isCancel is still true, the
																// notification is cancelled.
																if (listDownLoadDetail
																		.size() == 0) {
																	DownloadController
																			.getInstance()
																			.shutdownDownloadNotification();
																	isCancel = false;
																} else if (isCancel) {
																	DownloadController
																			.getInstance()
																			.cancleDownloadNotification();
																	isCancel = true;
																}
																notifyDataSetChanged();
																notifyDataSetInvalidated();
															}
														})
												.setNegativeButton(
														R.string.cancel,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														}).show();

									}
									// A failed download offers download-again, delete, or cancel.
									if (downLoadDetail.getStatus() == 3) {

										new AlertDialog.Builder(context)
												.setTitle(R.string.deleteitem)

												.setPositiveButton(
														R.string.downloadagain,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Without a network a toast is shown and nothing is
																// changed.
																if (NetStateJudge
																		.getInstance()
																		.NetState(
																				context)) {

																	String apkName = downLoadDetail
																			.getAppMerge()
																			.getVcAppName()
																			+ "_"
																			+ downLoadDetail
																					.getAppMerge()
																					.getNAppInfoId()
																			+ ".apk";
																	// Removes the failed record, task entry, list row
																	// and partial file, then resets the same
																	// DownLoadDetail to status 0 with 0 bytes and
																	// resubmits it, so the download starts over from the
																	// first byte.
																	FileHelper
																			.getInstance()
																			.deleteSingleItemFromDownLoadDataDetail(
																					downLoadDetail);
																	int id = Integer
																			.parseInt(appMerge
																					.getNAppInfoId());
																	DownloadController
																			.getInstance()
																			.getListRunnable()
																			.remove(Integer.valueOf(id));

																	listDownLoadDetail
																			.remove(position);
																	deleteTheApk(apkName);
																	downLoadDetail
																			.setStatus(0);
																	downLoadDetail
																			.setDownloadedBytes(0);
																	downloadApp(downLoadDetail);
																	// Tells the listener, with 0, that a task was
																	// resubmitted.
																	mListener.execute(0);
																	// The notification is cancelled only when the
																	// controller reports its pool idle.
																	if (DownloadController
																			.getInstance()
																			.isPoolIdle()) {
																		DownloadController
																				.getInstance()
																				.cancleDownloadNotification();
																	}
																}else {
																	Toast.makeText(context,
																			R.string.outline,
																			Toast.LENGTH_SHORT).show();
																}

															}
														})
												.setNeutralButton(
														R.string.sure,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																// Deletes without downloading again.
																FileHelper
																		.getInstance()
																		.deleteSingleItemFromDownLoadDataDetail(
																				downLoadDetail);

																listDownLoadDetail
																		.remove(position);
																String apkName = downLoadDetail
																		.getAppMerge()
																		.getVcAppName()
																		+ "_"
																		+ downLoadDetail
																				.getAppMerge()
																				.getNAppInfoId()
																		+ ".apk";
																deleteTheApk(apkName);

																// While other in-progress rows remain the
																// notification is cancelled; with none left it is
																// shut down.
																if (listDownLoadDetail
																		.size() != 0) {
																	DownloadController
																			.getInstance()
																			.cancleDownloadNotification();

																} else {
																	DownloadController
																			.getInstance()
																			.shutdownDownloadNotification();
																}

																notifyDataSetChanged();
																notifyDataSetInvalidated();

															}
														})
												.setNegativeButton(
														R.string.cancel,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														}).show();
									}
								} else {
									Toast.makeText(context,
											R.string.sdcardnotfound,
											Toast.LENGTH_SHORT).show();
								}

								// As with the completed rows, the long press is left unconsumed.
								return false;
							}
						});
				// Stores the app id in the plain tag, as for completed rows.
				convertView.setTag(Long.parseLong(downLoadDetail.getAppMerge()
						.getNAppInfoId()));
			}

		}

		return convertView;
	}

	/**
	 * 加载应用图标，缓存未命中时显示默认图标并在异步加载完成后更新
	 */
	public void loadImage(final ImageView wedget_logo,final String url){

		// 通过缓存异步加载图片并显示
		Bitmap bitmap = LazyImageLoader.getInstance().loadBitmap(url, new Processor<Bitmap, Void>() {

			// Called by the loader with the bitmap; the UI update goes through runOnUiThread, so
			// context must be an Activity or the cast throws ClassCastException.
			@Override
			public Void execute(final Bitmap... params) {
				// A null bitmap leaves the default icon in place.
				if(params[0] !=null){
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The view is looked up by its URL tag when the bitmap arrives; a row
						// recycled for another app carries a different tag, so only a row still
						// showing this URL gets the bitmap.
						ImageView iv = (ImageView)applist.findViewWithTag(url);
						if(iv!=null){
							iv.setImageBitmap(params[0]);
						}
					}
				});
				}
				return null;
			}
		});
		
		// A non-null return is a cache hit shown at once; otherwise the default icon stays until
		// the callback runs.
		if (bitmap != null) {
			wedget_logo.setImageBitmap(bitmap);
		}else {
			 wedget_logo.setImageResource(R.drawable.logo_default);
		 }
	
	}


	private void downloadApp(AppMerge appMerge) {

		DownloadController.getInstance().submitDownloadTask(appMerge);
	}

	/**
	 * Resubmits an existing detail; the re-download path uses it after resetting status and byte
	 * count.
	 */
	private void downloadApp(DownLoadDetail downLoadDetail) {

		DownloadController.getInstance().submitDownloadTask(downLoadDetail);
	}


	/**
	 * Starts true and becomes false once the last in-progress row is deleted; after that the
	 * delete handler's else-if branch no longer cancels the notification.
	 */
	private boolean isCancel = true;

	/**
	 * Deletes from the folder DownloadTask writes and ignores the result. A missing file causes
	 * no error.
	 */
	private void deleteTheApk(String apkname) {

		// Root, download folder, separator and file name, the same path the install button opens.
		String path = FileUtil.getSDCardRoot() + Const.DOWNLOAD_FilePath + File.separator + apkname;

		File file = new File(path);
		file.delete();

	}



	/**
	 * Holds one row's views, stored under the R.layout.downloadingitem tag key.
	 */
	public class DownLoadListViewHolder {

		ImageView wedget_logo_iv;
		ProgressBar downloadprogressbar;
		ImageView download_btn_tv;
		ImageView downloadstop_btn_tv;
		TextView download_app_name;
		TextView download_app_version;
		TextView download_app_size;
		RelativeLayout download_item;
		ImageView sperateline;
		TextView result;
		TextView allreadyInstall_tv;
	}
}
