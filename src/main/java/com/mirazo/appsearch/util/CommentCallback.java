/*
 * Holds a status code and an AppMerge until call passes both to the CommitComment set through
 * setCommentCallback.
 */
package com.mirazo.appsearch.util;

import com.mirazo.appsearch.bean.mapper.CommitComment;
import com.mirazo.appsearch.bean.pojo.AppMerge;

public class CommentCallback {
	private int statusCode;
	private AppMerge appMerge;
	public CommitComment cc;

	public CommentCallback(int statusCode, AppMerge appMerge) {
		super();
		this.statusCode = statusCode;
		this.appMerge = appMerge;
	}

	public void setCommentCallback(CommitComment cc) {
		this.cc = cc;
	}

	/**
	 * setCommentCallback must run first; with cc still null this throws NullPointerException.
	 */
	public void call() {
		cc.statusCode(statusCode, appMerge);
	}
}
