/*
 * Callbacks reporting a download's start, byte progress, failure and completion, each keyed by id.
 */
package com.mirazo.appsearch.download;

/**
 * 下载进度监听接口
 * 
 */
public interface DownloadProgressListener {
    public void onDownloadStart(long id);

    public void onDownloadProgress(long id, int downloadedBytes, int totalBytes);

    public void onDownloadFailed(long id);

    public void onDownloadDone(long id);
}
