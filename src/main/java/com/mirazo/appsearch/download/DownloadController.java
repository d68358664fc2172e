/*
 * Manages app downloads through a lazily created singleton. submitDownloadTask probes an app's URL
 * on a new thread, saves a DownLoadDetail through FileHelper, and hands a DownloadTask to a fixed
 * pool, keeping the task in listRunnable keyed by numeric app id. The status lists are rebuilt
 * from FileHelper on each call and filtered by status code, with 2 counted as complete.
 * showDownloadNotification picks the ongoing notification's text and icon from those lists and
 * from the pool counters, and shutdown pauses every tracked task before stopping the pool.
 */
package com.mirazo.appsearch.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mirazo.appsearch.R;
import com.mirazo.appsearch.api.bean.DownLoadDetail;
import com.mirazo.appsearch.app.ConfigurationManager;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.constant.Const;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.ui.activity.DownLoadListActivity;
import com.mirazo.appsearch.util.GuessGETorPost;
import com.mirazo.appsearch.util.LoggerUtil;
import com.mirazo.appsearch.util.NetStateJudge;
import com.mirazo.appsearch.util.SDCardUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载类控制器
 * 
 */
public class DownloadController {
    /**
     * Built on the first getInstance call; realeaseObject clears it, so the next getInstance
     * builds a new controller with a new pool.
     */
    private static DownloadController downloadController;// 本列对象

    /**
     * When true and the pool has never received a task, showDownloadNotification shows the
     * delete-success text once, resets this flag to false and cancels the entry.
     */
    public static boolean isShowDeleteSucess = false;
    /**
     * Fixed at Const.DOWNLOAD_POOL_SIZE threads; tasks beyond that wait in the executor queue.
     */
    private final ExecutorService downloadPool;// 下载线程池

    /**
     * Snapshot of all stored records, refreshed by initData and getListDownLoadDetail.
     */
    private List<DownLoadDetail> AllDownLoadDetailList = null;
    /**
     * Maps the numeric app id to its DownloadTask, and a later submit for the same id replaces the
     * entry. It is a concurrent map because the probe thread writes to it while shutdown and other
     * callers read it.
     */
    private Map<Integer, Runnable> listRunnable = new ConcurrentHashMap<Integer, Runnable>();
    private boolean mIsFirstLoad = true;
    private boolean isPrepareLoad = false;

    private boolean isPause = false;

    private final static String TAG = "DownloadController";

    public boolean ismIsFirstLoad() {
        return mIsFirstLoad;
    }

    public void setmIsFirstLoad(boolean mIsFirstLoad) {
        this.mIsFirstLoad = mIsFirstLoad;
    }

    /**
     * 获取单例对象
     * 
     * @return
     */
    public static DownloadController getInstance() {
        // Creates the controller, and with it the download pool, on first use or after
        // realeaseObject cleared the reference.
        if (downloadController == null) {
            downloadController = new DownloadController();
        }
        return downloadController;
    }

    private DownloadController() {
        downloadPool = Executors.newFixedThreadPool(Const.DOWNLOAD_POOL_SIZE);
    }

    /**
     * 释放对象
     */
    public void realeaseObject() {
        // Clears only the static reference; this instance's pool and tasks keep running unless
        // shutdown is called.
        downloadController = null;
    }

    /**
     * 初始化成员数据
     */
    public void initData() {
        isPrepareLoad = true;
        // Loads every stored download record before FileHelper rewrites their statuses on the next
        // line.
        AllDownLoadDetailList = FileHelper.getInstance().getScrollDownLoadDetailDataDetail();
        FileHelper.getInstance().changeToFailed(); // 初始化时下载状态全改为失败
    }

    /**
     * 添加一个下载任务
     * 
     * @param appMerge
     */
    public void submitDownloadTask(final AppMerge appMerge) {

        // Without usable SD card storage, nothing is probed or recorded; only a toast is shown.
        boolean sdState = SDCardUtil.getInstance().SDstate();
        if (sdState) {
            if (appMerge != null) {
                // This duplicate check runs on the caller's thread so the already-downloaded toast
                // can be shown directly. It is repeated before recording because the probe takes
                // time and another submit may record the same id meanwhile.
                boolean notYetRecorded = FileHelper.getInstance().isNotDownloaded(appMerge.getNAppInfoId());
                if (notYetRecorded) {
                    // Network work runs on a new thread, and toasts are posted back to the main
                    // looper because Toast needs a looper thread.
                    new Thread(){
                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                    try {
                        DownLoadDetail downLoadDetail = new DownLoadDetail();
                        downLoadDetail.setAppMerge(appMerge);
                        // The task is built up front but is only submitted if the probe below
                        // accepts the URL.
                        DownloadTask downloadTask = new DownloadTask(downLoadDetail);

                        DefaultHttpClient client = new DefaultHttpClient();

                        GuessGETorPost guessGETorPost = new GuessGETorPost();// 判读采用哪种解析方式
                        String vcAppUrl = appMerge.getVcAppUrl();
                        // For this host, the URL is first resolved through handlerTianyiUrl, and
                        // the result is written back into appMerge so the saved record and the
                        // task carry the resolved URL.
                        if (vcAppUrl != null && vcAppUrl.contains("189store.com")) {// 解决电信应用商店url
                            vcAppUrl = handlerTianyiUrl(vcAppUrl);// 获得正确的url
                            appMerge.setVcAppUrl(vcAppUrl);
                        }
                        // GuessGETorPost chooses the method; a null URL or a non-GET answer falls
                        // through to HttpPost.
                        boolean isGet = guessGETorPost.GetorPost(vcAppUrl);// 解析方式

                        HttpUriRequest httpRequest;
                        
                        LoggerUtil.d(TAG, "Controller url: " + vcAppUrl);

                        if (vcAppUrl != null && isGet) {
                            httpRequest = new HttpGet(vcAppUrl);
                            LoggerUtil.d(TAG, "HttpGet");
                        } else {
                            httpRequest = new HttpPost(vcAppUrl);
                            LoggerUtil.d(TAG, "HttpPost");
                        }

                        // Probe request: only 200 or 206 counts as success. Any other status shuts
                        // the client down and throws, which the catch below turns into the
                        // download-failed toast.
                        HttpResponse response = client.execute(httpRequest);
                        if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()
                                && HttpStatus.SC_PARTIAL_CONTENT != response.getStatusLine().getStatusCode()) {
                            LoggerUtil.v(TAG, "RuntimeException");
                            client.getConnectionManager().shutdown();
                            throw new RuntimeException();
                        }
                            HttpEntity entity = response.getEntity();
                            if (entity != null) {
                                int mContentLength;
                                // For this host the size comes from the Accept-Length header.
                                // Otherwise it comes from the entity length, which HttpClient
                                // reports as negative when unknown.
                                if(vcAppUrl.contains("189store.com")){
                                   mContentLength = Integer.parseInt(response.getLastHeader("Accept-Length").getValue());
                                }else{
                                    mContentLength = (int)entity.getContentLength();
                                }
                                // For example, 1,500,000 bytes is accepted, while 1,024 bytes or
                                // an unknown length of -1 leads to the url-not-effective toast.
                                if (mContentLength > Const.COMPRESS_BUFFER) { // 2KB
                                    downLoadDetail.setExpectedBytes(mContentLength);
                                    downLoadDetail.setDownloadedBytes(0);
                                    // New records start at status 0; the list filters below treat
                                    // status 2 as complete.
                                    downLoadDetail.setStatus(0);
                                    boolean stillNotRecorded = FileHelper.getInstance().isNotDownloaded(appMerge.getNAppInfoId());
                                    if (stillNotRecorded) {
                                        // 调用保存下载文件Manager接口
                                        FileHelper.getInstance().saveToDownloadDataDetail(downLoadDetail);
                                        // 添加到线程池中下载
                                        downloadPool.submit(downloadTask);// 提交下载任务
                                        // The map key is the app id parsed as an int, so a
                                        // non-numeric id throws here and ends in the outer catch.
                                        int id = Integer.parseInt(appMerge.getNAppInfoId());
                                        getListRunnable().put(id, downloadTask);
                                        showDownloadNotification();
                                    }
                                    // This toast is posted whether or not the second duplicate
                                    // check recorded a new task.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                    try {
                                        Toast.makeText(ConfigurationManager.getInstance().getContext(),
                                                appMerge.getVcAppName() + ConfigurationManager.getInstance().getContext().getString(R.string.downloadtask), Toast.LENGTH_SHORT)
                                                .show();
                                    } catch (Exception e) {
                                        LoggerUtil.v(TAG, e.getMessage());
                                    }
                                        }
                                    });
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                    try {
                                        Toast.makeText(ConfigurationManager.getInstance().getContext(), appMerge.getVcAppName() + ConfigurationManager.getInstance().getContext().getString(R.string.urlnoteffect), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        LoggerUtil.v(TAG, e.getMessage());
                                    }
                                        }
                                    });
                                }

                            }
                            // Only the probe's connection is released here; the response body is
                            // not read.
                            client.getConnectionManager().shutdown();
                    } catch (Exception e) {
                        // On any probe failure, the failed toast is posted and the notification is
                        // redrawn from the current records.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                        try {
                            Toast.makeText(ConfigurationManager.getInstance().getContext(), R.string.downloadfailed, Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {
                            e2.getMessage();
                            LoggerUtil.v(TAG, "e2" + e.getMessage());
                        }
                            }
                        });
                        cancleDownloadNotification();
                        LoggerUtil.v(TAG, e.getMessage());
                    }
                        }
                    }.start();
                } else {
                    // This runs on the caller's thread, so the Toast call needs that thread to
                    // have a looper.
                    Toast.makeText(ConfigurationManager.getInstance().getContext(), R.string.alreadydown, Toast.LENGTH_SHORT).show();
                    LoggerUtil.v(TAG, "alreadydown show");
                }
            }
        } else {
            LoggerUtil.v(TAG, "sdcardnotfound show");
            Toast.makeText(ConfigurationManager.getInstance().getContext(), R.string.sdcardnotfound, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 第一次真实http请求获取tianyi真实url
     * 
     * @param vcAppUrl
     * @return
     */
    private String handlerTianyiUrl(String vcAppUrl) {
        HttpResponse response;
        HttpUriRequest httpRequest;
        DefaultHttpClient client;

        try {
            client = new DefaultHttpClient();
            // The URL is replaced by the handler's location only when the POST returns 200 or 206
            // with an entity and a location was recorded. Otherwise, or on any exception, the
            // input URL is returned unchanged.
            DummyRedirectHandler mRedirectHandler = new DummyRedirectHandler();
            client.setRedirectHandler(mRedirectHandler);
            httpRequest = new HttpPost(vcAppUrl);

            response = client.execute(httpRequest);
            int mStatusCode = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == mStatusCode || HttpStatus.SC_PARTIAL_CONTENT == mStatusCode) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    if (mRedirectHandler.getLocationURI() != null) {
                        vcAppUrl = mRedirectHandler.getLocationURI(); // 获取一次重定向url
                    }
                }
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vcAppUrl;
    }

    /**
     * 添加下载队列
     * 
     * @param downLoadDetail
     */
    public void submitDownloadTask(DownLoadDetail downLoadDetail) {
        // Skips the URL probe and both duplicate checks: the detail is saved, queued, mapped by id
        // and the notification refreshed, all on the caller's thread.
        boolean sdState = SDCardUtil.getInstance().SDstate();

        if (sdState) {
            FileHelper.getInstance().saveToDownloadDataDetail(downLoadDetail);
            DownloadTask downloadTask = new DownloadTask(downLoadDetail);
            downloadPool.submit(downloadTask);// 提交下载任务
            int id = Integer.parseInt(downLoadDetail.getAppMerge().getNAppInfoId());
            getListRunnable().put(id, downloadTask);
            showDownloadNotification();
        } else {
            try {
                Toast.makeText(ConfigurationManager.getInstance().getContext(), R.string.sdcardnotfound, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭下载线程池
     */
    public void shutdown() {
        // Runs on its own thread because the two awaitTermination calls can block for up to 120
        // seconds in total. Pause flags are set first so running tasks can stop on their own, then
        // shutdownNow interrupts the workers and drops queued tasks.
        new Thread() {
            public void run() {
                for (Iterator<Runnable> taskIterator = listRunnable.values().iterator(); taskIterator.hasNext();) {
                    // The cast holds because both submit methods put only DownloadTask values into
                    // the map.
                    DownloadTask dt = (DownloadTask) taskIterator.next();
                    dt.isPause = true;
                }
                
                shutdownDownloadNotification();// 取消notification
                
                downloadPool.shutdownNow();
                try {
                    if (!downloadPool.awaitTermination(60, TimeUnit.SECONDS)) {
                        LoggerUtil.e(TAG, "!downloadPool.awaitTermination : true");
                        downloadPool.shutdownNow(); // Cancel again
                        if (!downloadPool.awaitTermination(60, TimeUnit.SECONDS))
                            System.err.println("Pool did not terminate");
                    }
                } catch (InterruptedException ie) {
                    // (Re-)Cancel if current thread also interrupted
                    downloadPool.shutdownNow();
                    // Preserve interrupt status
                    Thread.currentThread().interrupt();
                }
            }
        }.start();
    }

    /**
     * 获取线程池等待任务数
     * 
     * @return
     */
    public long getTaskCount() {
        ThreadPoolExecutor executor = ((ThreadPoolExecutor) downloadPool);
        // Submitted minus completed gives queued plus running tasks, for example 5 submitted and 3
        // finished gives 2. Both counters are snapshots and can lag while tasks change state.
        return executor.getTaskCount() - executor.getCompletedTaskCount();
    }

    protected void dump() {
        ThreadPoolExecutor tpEx = (ThreadPoolExecutor) downloadPool;
    }

    /**
     * 获取线程池状态
     * 
     * @return
     */
    public boolean isPoolIdle() {
        ThreadPoolExecutor executor = ((ThreadPoolExecutor) downloadPool);
        // Uses the same difference as getTaskCount, so it reads idle only when no task is queued
        // or running by those counters.
        return executor.getTaskCount() - executor.getCompletedTaskCount() == 0;
    }

    public ExecutorService getDownloadPool() {
        return downloadPool;
    }

    public List<DownLoadDetail> getListDownLoadDetail() {
        // Re-reads FileHelper on every call, so the cached list is replaced rather than updated.
        AllDownLoadDetailList = FileHelper.getInstance().getScrollDownLoadDetailDataDetail();
        return AllDownLoadDetailList;
    }

    /**
     * 返回下载中任务
     * 
     * @return
     */
    public List<DownLoadDetail> getListDownLoadingDetail() {
        List<DownLoadDetail> DownLoadingDetail = new ArrayList<DownLoadDetail>();
        for (DownLoadDetail downLoadDetail : FileHelper.getInstance().getScrollDownLoadDetailDataDetail()) {
            // Keeps statuses 0, 1 and 3 (and any negative value), excluding the completed status
            // 2.
            if (downLoadDetail.getStatus() <= 3 && downLoadDetail.getStatus() != 2) {
                DownLoadingDetail.add(downLoadDetail);
            }
        }
        return DownLoadingDetail;
    }

    /**
     * 返回下载中任务
     * 
     * @return
     */
    public List<DownLoadDetail> getListDownLoadingDetailForNotification() {
        List<DownLoadDetail> allDetails = FileHelper.getInstance().getScrollDownLoadDetailDataDetail();
        List<DownLoadDetail> DownLoadingDetail = new ArrayList<DownLoadDetail>();

        for (DownLoadDetail downLoadDetail : allDetails) {
            // Unlike getListDownLoadingDetail, status 3 is also excluded, so only statuses 1 and
            // below are counted for the notification number.
            if (downLoadDetail.getStatus() < 3 && downLoadDetail.getStatus() != 2) {
                DownLoadingDetail.add(downLoadDetail);
            }
        }
        return DownLoadingDetail;
    }

    /**
     * 获取已经完成任务
     * 
     * @return
     */
    public List<DownLoadDetail> getListDownLoadCompleteDetail() {

        List<DownLoadDetail> allDetails = FileHelper.getInstance().getScrollDownLoadDetailDataDetail();
        List<DownLoadDetail> completedDetails = new ArrayList<DownLoadDetail>();

        for (DownLoadDetail downLoadDetail : allDetails) {
            // Only status 2 counts as complete.
            if (downLoadDetail.getStatus() == 2) {
                completedDetails.add(downLoadDetail);
            }
        }
        return completedDetails;
    }

    /**
     * 获取所有任务
     * 
     * @return
     */
    public Map<Integer, Runnable> getListRunnable() {
        return listRunnable;
    }

    /**
     * 下载队列notification
     */
    public void showDownloadNotification() {
        Context context = ConfigurationManager.getInstance().getContext();
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification();
        // The branches below choose the text and icon: a positive count shows the animated icon
        // with the count, and zero selects one of several end states.
        int downloading_num = getListDownLoadingDetailForNotification().size();// 下载任务数量

        boolean isshutdown = false;
        
        if(downloading_num == 0){
            boolean netstate = NetStateJudge.getInstance().NetState(context);
            boolean poolIdle = isPoolIdle();
            // With no network, the delete-success text is posted and the entry is cancelled right
            // after notify.
            if(!netstate){
                n.tickerText = context.getString(R.string.deletesuccess);
                n.icon = R.drawable.downloading_six;
                isshutdown = true;
            }else{
                // Both counters are zero only while this pool has never received a task.
                if (((ThreadPoolExecutor) downloadPool).getTaskCount() == 0 && ((ThreadPoolExecutor) downloadPool).getCompletedTaskCount() == 0) {
                    if (isShowDeleteSucess){
                        isshutdown = true;
                        isShowDeleteSucess = false;
                        n.tickerText = context.getString(R.string.deletesuccess);
                        n.icon = R.drawable.downloading_six;
                    }
                } else {
                    // The pool has run tasks and no record has status 0, 1 or 3, so the completed
                    // text is shown with auto-cancel on tap.
                    if (getListDownLoadingDetail().size() == 0) {
                        n.tickerText = context.getString(R.string.downloadtaskcompleted);
                        n.icon = R.drawable.downloading_finish;
                        n.flags |= Notification.FLAG_AUTO_CANCEL;
                    }
                }
            }
  
        }else{
            n.icon = R.anim.download_notification;
            // For example, two active records format the number 2 into the downloading string.
            n.tickerText = context.getString(R.string.notification_downloading, downloading_num); 
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, DownLoadListActivity.class), 0);
        // The ticker text doubles as the body; when no branch above set it, the body is null.
        n.setLatestEventInfo(context, context.getString(R.string.notification_downloading_title), n.tickerText, contentIntent);

        // The string resource id is reused as the notification id, so each call replaces the
        // previous entry rather than adding one.
        mNM.notify(R.string.notification_downloading, n);
        // Set by the no-network and delete-success branches: the entry is posted and then removed
        // at once.
        if(isshutdown){
            shutdownDownloadNotification();
        }
    }

    public void cancleDownloadNotification() {
        // Redraws the notification from the current records instead of removing it outright.
        showDownloadNotification();
    }

    public void shutdownDownloadNotification() {
        try{
            NotificationManager mNM = (NotificationManager) ConfigurationManager.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the same id as showDownloadNotification, so it removes that entry; any
            // exception is swallowed.
            mNM.cancel(R.string.notification_downloading);
        }catch (Exception e) {
        }
      
    }

    public void completedNotification() {
        Context context = ConfigurationManager.getInstance().getContext();
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification();
        n.icon = R.drawable.downloading_finish;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, DownLoadListActivity.class), 0);
        n.setLatestEventInfo(context, context.getString(R.string.notification_downloading_title), "xiaza完成", contentIntent);
        // Shares the downloading notification id, so it replaces the ongoing entry instead of
        // adding a second one.
        mNM.notify(R.string.notification_downloading, n);
    }
}
