package com.mirazo.appsearch.util;

import com.mirazo.appsearch.bean.mapper.CommitComment;
import com.mirazo.appsearch.bean.pojo.AppMerge;

public class CommentCallback {
	private int i;
	private AppMerge appMerge;
	public CommitComment cc;

	public CommentCallback(int i, AppMerge appMerge) {
		super();
		this.i = i;
		this.appMerge = appMerge;
	}

	public void setCommentCallback(CommitComment cc) {
		this.cc = cc;
	}

	/**
	 * setCommentCallback must be called first, or cc is null and this throws NullPointerException.
	 */
	public void call() {
		cc.statusCode(i, appMerge);
	}
}
