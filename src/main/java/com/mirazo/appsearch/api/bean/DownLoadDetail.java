/*
 * Mutable holder for one download's progress: the AppMerge being fetched, the bytes downloaded so
 * far, the bytes expected and an int status. The setters store values as given, with no checks.
 */
package com.mirazo.appsearch.api.bean;

import com.mirazo.appsearch.bean.pojo.AppMerge;

public class DownLoadDetail {

	private AppMerge appMerge;
	private int downloadedBytes;
	private int expectedBytes;
	private int status;

	public AppMerge getAppMerge() {
		return appMerge;
	}

	public void setAppMerge(AppMerge appMerge) {
		this.appMerge = appMerge;
	}

	public int getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setDownloadedBytes(int downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public int getExpectedBytes() {
		return expectedBytes;
	}

	public void setExpectedBytes(int expectedBytes) {
		this.expectedBytes = expectedBytes;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
