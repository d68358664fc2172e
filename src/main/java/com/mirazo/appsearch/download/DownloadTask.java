/*
 * Downloads one app's APK over HTTP into a file under Const.DOWNLOAD_FilePath and reports
 * progress, completion or failure both to FileHelper's stored record and to an optional
 * DownloadProgressListener. run() does the whole transfer on the calling thread, reading 4096-byte
 * chunks until end of stream or until isPause is set. On one phone model a timer-driven
 * CheckDownloadTask watches the shared read counter and fails the download if no reads happen
 * between checks. After a complete, unpaused download a background thread posts a Download record
 * through HandlerDownloadServlet. Status codes written to the record and to DownLoadDetail are 0
 * start, 1 in progress, 2 done and 3 failed.
 */
package com.mirazo.appsearch.download;

import com.mirazo.appsearch.api.bean.DownLoadDetail;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.Download;
import com.mirazo.appsearch.constant.Const;
import com.mirazo.appsearch.downloadmanager.FileHelper;
import com.mirazo.appsearch.handler.HandlerDownloadServlet;
import com.mirazo.appsearch.manager.ClientManager;
import com.mirazo.appsearch.manager.UpgradeManager;
import com.mirazo.appsearch.ui.activity.HomeActivity;
import com.mirazo.appsearch.util.FileUtil;
import com.mirazo.appsearch.util.GuessGETorPost;
import com.mirazo.appsearch.util.LoggerUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载任务线程
 *
 */
public class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";
    private DownloadProgressListener downloadProgressListener;
    /**
     * Checked before every read in run(), so setting it from another thread stops the loop after
     * the current chunk; a paused download is not reported as failed or done.
     */
    public volatile boolean isPause = false;// 是否下载暂停标志位
    // 延迟更新DB
    private int mLazyUpdate = 0;
    private DownLoadDetail downLoadDetail;
    private HttpClient client = null;
    /**
     * Incremented once per loop pass in run() and compared by CheckDownloadTask to detect a
     * stalled stream.
     */
    private int mReadCount = 0;
    /**
     * Created as a daemon timer so a pending watchdog cannot keep the process alive; it is
     * cancelled in run()'s finally block.
     */
    private Timer mTimer = null;
    private CheckDownloadTask mCheckTask = null;
    /**
     * Shared with CheckDownloadTask, which compares it with contentLength to decide whether a
     * stall means failure or a finished download.
     */
    private int downloadedBytes;
    private int contentLength;
    /**
     * Filled by senddownloadinfo's worker thread only when no user id is available.
     */
    private AppMerge appSearchApp;

    /**
     * Each task gets its own HTTP client and timer, both closed at the end of run(), so one
     * instance serves a single run.
     */
    public DownloadTask(DownLoadDetail downLoadDetail) {
        this.downLoadDetail = downLoadDetail;
        mTimer = new Timer(true);
        client = new DefaultHttpClient();
    }

    @Override
    public void run() {
        LoggerUtil.e(TAG, "开 始一个线程下载");
        RandomAccessFile outAccess = null;
        InputStream inStream = null;
        try {

            // The expected size comes from the stored detail, not from the response headers, and
            // is only used for progress reporting and the watchdog.
            contentLength = downLoadDetail.getExpectedBytes();
            HttpResponse response = null;
            HttpUriRequest request = null;
            // 是否为下载指定的文件
            // true为指定下载的链接为get的方式，post的是为指定的下载链接
            GuessGETorPost guessGETorPost = new GuessGETorPost();
            // When the URL is null the condition below fails and the POST branch is taken.
            boolean isGet = guessGETorPost.GetorPost(downLoadDetail
                    .getAppMerge().getVcAppUrl());
            if (downLoadDetail.getAppMerge().getVcAppUrl() != null
                    && isGet) {

                LoggerUtil.d(TAG, "HttpGet");
                request = new HttpGet(downLoadDetail.getAppMerge()
                        .getVcAppUrl());
            } else {
                LoggerUtil.d(TAG, "HttpPost");
                request = new HttpPost(downLoadDetail.getAppMerge()
                        .getVcAppUrl());
            }
            LoggerUtil.d(TAG, "Url : "
                    + downLoadDetail.getAppMerge().getVcAppUrl());
            response = client.execute(request);

            // Only 200 and 206 count as success; any other status throws so the catch block
            // records the download as failed.
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()
                    || HttpStatus.SC_PARTIAL_CONTENT == response.getStatusLine()
                    .getStatusCode()) {
                LoggerUtil.d(TAG, "请求成功");
                HttpEntity entity = response.getEntity();// 获取到服务器返回的数据
                if (entity != null) {
                    LoggerUtil.d(TAG, "entity != null");
                    inStream = entity.getContent();
                    // Writing always starts at offset 0, so an existing file of the same name is
                    // overwritten from its beginning; "rwd" makes each write reach the storage
                    // device synchronously.
                    int startIndex = 0;
                    // The file name is the app name, an underscore and the app info id, for
                    // example "Foo" and 42 give "Foo_42.apk".
                    String apkName = downLoadDetail.getAppMerge()
                            .getVcAppName()
                            + "_"
                            + downLoadDetail.getAppMerge().getNAppInfoId()
                            + ".apk";
                    outAccess = new RandomAccessFile(getDownloadFile(apkName,
                            true), "rwd");
                    outAccess.seek(startIndex);
                    byte[] buffer = new byte[4096];
                    int hasRead = 0;
                    downloadedBytes = startIndex;
                    // Every callback parses the app info id as a long; a non-numeric id throws
                    // here and is reported through onDownloadFailed.
                    onDownloadStart(Long.parseLong(downLoadDetail.getAppMerge()
                            .getNAppInfoId()));
                    // The stall watchdog runs only when HomeActivity.PhoneType equals this model
                    // string; it first fires after 200 ms, then every 5000 ms.
                    if ("ME525+".equals(HomeActivity.PhoneType)) {
                        mCheckTask = new CheckDownloadTask(downLoadDetail
                                .getAppMerge());
                        mTimer.schedule(mCheckTask, 200, 5000);
                    }
                    while (!isPause) {
                        mReadCount++;
                        hasRead = inStream.read(buffer);
                        // 更新通知栏进度
                        onDownloadProgress(Long.parseLong(downLoadDetail
                                        .getAppMerge().getNAppInfoId()),
                                this.downloadedBytes, this.contentLength);
                        if (hasRead == -1) {
                            onDownloadDone(Long.parseLong(downLoadDetail
                                    .getAppMerge().getNAppInfoId()));
                            break;
                        }
                        outAccess.write(buffer, 0, hasRead);
                        this.downloadedBytes += hasRead;
                    }
                    // The download record is sent only when the loop ended at end of stream, not
                    // when it stopped because of a pause.
                    if (!isPause)
                        senddownloadinfo(downLoadDetail.getAppMerge());
                }

            } else {
                throw new RuntimeException();
            }
        } catch (Exception e) {
            onDownloadFailed(Long.parseLong(downLoadDetail.getAppMerge()
                    .getNAppInfoId()));
            e.printStackTrace();
        } finally {
            // Cleanup runs on success, failure and pause alike; errors while closing the streams
            // are ignored.
            mTimer.cancel();
            try {
                if (outAccess != null) {
                    outAccess.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
            }
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 创建下载保存文件
     *
     * @param fileName
     *            文件名
     * @return 文件对象
     */
    private File getDownloadFile(String fileName, boolean InSdcard)
            throws Exception {
        File file = null;
        try {
            // The name check runs before any file is created, so a rejected name never touches the
            // file system.
            checkFileNameInFolder(Const.DOWNLOAD_FilePath, fileName);
            // run() always passes true, so the phone-storage branch and its chmod calls are
            // reached only by other callers of this method.
            if (InSdcard) {
                file = FileUtil.createFileInSdcard(Const.DOWNLOAD_FilePath,
                        fileName);
            } else {
                file = FileUtil.createFileInPhone(Const.DOWNLOAD_FilePath,
                        fileName);
                // 获取文件所在目录的权限
                changeFolderPermission(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return file;
    }

    /**
     * Both paths are made canonical so that "..", "." and symbolic links are resolved before
     * comparing; for example "../x.apk" resolves outside the folder and is rejected.
     */
    private void checkFileNameInFolder(String folder, String fileName)
            throws IOException {
        File base = new File(folder).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        // Appending the separator also rejects a name that resolves to the folder itself, and a
        // sibling folder whose name merely begins with the same characters.
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
    }

    /**
     * Should be set before run() starts, otherwise the start callback and early progress updates
     * go nowhere; a null listener is allowed by every callback.
     */
    public void notifyDownloadProgressListener(
            DownloadProgressListener downloadProgressListener) {
        this.downloadProgressListener = downloadProgressListener;
    }

    private void onDownloadStart(long appInfoId) {
        downLoadDetail.setStatus(0);
        if (downloadProgressListener != null)
            downloadProgressListener.onDownloadStart(appInfoId);
    }

    private void onDownloadProgress(long appInfoId, int downloadedBytes,
                                    int totalBytes) {
        // Only every tenth call, counting from the first, updates the database, the detail and the
        // listener; calls 0, 10, 20 report while 1 to 9 only advance the counter.
        if (mLazyUpdate % 10 == 0) {
            FileHelper.getInstance().updateToDownLoadDataDetail(
                    downloadedBytes, 1,
                    new Long(appInfoId).toString());
            downLoadDetail.setDownloadedBytes(downloadedBytes);
            downLoadDetail.setStatus(1);
            if (downloadProgressListener != null) {
                downloadProgressListener.onDownloadProgress(appInfoId,
                        downloadedBytes, totalBytes);
            }
        }
        mLazyUpdate++;
    }

    private void onDownloadDone(long appInfoId) {
        // Completion stores the expected size rather than the counted bytes, and also cancels the
        // download notification.
        FileHelper.getInstance().updateToDownLoadDataDetail(
                downLoadDetail.getExpectedBytes(),
                2,
                new Long(appInfoId).toString());
        DownloadController.getInstance().cancleDownloadNotification();

        downLoadDetail.setStatus(2);
        if (downloadProgressListener != null)
            downloadProgressListener.onDownloadDone(appInfoId);
    }

    private void onDownloadFailed(long appInfoId) {
        // Uses the byte count last saved by a throttled progress update, so it can be below the
        // bytes actually written.
        FileHelper.getInstance().updateToDownLoadDataDetail(
                downLoadDetail.getDownloadedBytes(),
                3,
                new Long(appInfoId).toString());
        downLoadDetail.setStatus(3);
        if (downloadProgressListener != null)
            downloadProgressListener.onDownloadFailed(appInfoId);
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    /**
     * Runs chmod 777 on the grandparent folder, the parent folder and the file, waiting for each;
     * returns true only when all three exit with status 0, and false on any exception.
     */
    private boolean changeFolderPermission(File file) {
        boolean isSucceed = false;
        try {
            // 目标文件上两级目录权限
            Process p = Runtime.getRuntime().exec(
                    "chmod 777 " + file.getParentFile().getParentFile().getAbsolutePath());
            int status = p.waitFor();
            // 目标文件父级目录权限
            p = Runtime.getRuntime().exec(
                    "chmod 777 " + file.getParentFile().getAbsolutePath());
            int status2 = p.waitFor();
            // 目标文件权限
            p = Runtime.getRuntime().exec(
                    "chmod 777 " + file.getAbsolutePath());
            int status3 = p.waitFor();
            if (status == 0 && status2 == 0 && status3 == 0) {
                isSucceed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSucceed = false;
        }
        return isSucceed;
    }

    /**
     * Same effect as setPause, returning the new flag value.
     */
    public boolean stopTask(boolean pause) {
        isPause = pause;
        return isPause;
    }

    /**
     * Runs on its own thread so the network insert does not delay run(); any exception, including
     * an empty source list at get(0), is swallowed and no record is inserted.
     */
    private void senddownloadinfo(final AppMerge appMerge) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HandlerDownloadServlet handlerDownload = new HandlerDownloadServlet();
                    Download download = new Download();

                    download.setDTime(new Date());

                    download.setNAppMergeId(appMerge.getNAppMergeId());
                    download.setVcMarketName(appMerge
                            .getVcMarketName());

                    if (ClientManager.getInstance().getUser() != null
                            && ClientManager.getInstance().getUser()
                            .getNUserId() != null) {
                        download.setNUserId(ClientManager.getInstance()
                                .getUser().getNUserId());
                    } else {
                        // Without a user id it loads the server packaged source, stores its first
                        // entry as the client's own app merge, then checks the user id again
                        // before inserting.
                        List<AppMerge> listAppMerge = UpgradeManager
                                .getInstance().getServerPackagedSource();
                        appSearchApp = listAppMerge.get(0);
                        ClientManager.getInstance().setOurAppMerge(appSearchApp);
                        if (ClientManager.getInstance().getUser() != null
                                && ClientManager.getInstance().getUser()
                                .getNUserId() != null) {
                            download.setNUserId(ClientManager.getInstance()
                                    .getUser().getNUserId());
                        }
                    }
                    handlerDownload.insert(download);
                } catch (Exception e) {
                    e.getMessage();
                }
            }

        }.start();
    }

    /**
     * 检测下载是否正常
     *
     *
     */
    private class CheckDownloadTask extends TimerTask {

        private int mLastReadCount = 0;
        private AppMerge appMerge;

        public CheckDownloadTask(AppMerge appMerge) {
            this.appMerge = appMerge;
        }

        /**
         * If the read counter advanced since the last tick, it just records the new value;
         * otherwise the stream is treated as stalled.
         */
        @Override
        public void run() {
            try {
                if (mReadCount > mLastReadCount) {
                    mLastReadCount = mReadCount;
                } else {
                    // A stall before contentLength bytes pauses the matching task in the
                    // controller's list, removes it, shuts the notification, stops the timer and
                    // records a failure.
                    if (downloadedBytes < contentLength) {
                        int id = Integer.parseInt(appMerge.getNAppInfoId());
                        // The list is read by the id parsed from the app info id, the same number
                        // used for removal below.
                        if (DownloadController.getInstance().getListRunnable()
                                .size() != 0) {
                            ((DownloadTask) DownloadController.getInstance().getListRunnable()
                                    .get(id)).setPause(true);
                        }
                        DownloadController.getInstance().getListRunnable()
                                .remove(Integer.valueOf(id));
                        DownloadController.getInstance()
                                .shutdownDownloadNotification();
                        mTimer.cancel();
                        onDownloadFailed(Long.parseLong(downLoadDetail
                                .getAppMerge().getNAppInfoId()));
                    } else {
                        // A stall after all expected bytes have arrived just stops further checks
                        // without reporting anything.
                        mTimer.cancel();
                    }

                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

    }

}
